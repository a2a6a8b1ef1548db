/*
 * One progress row: a title and whether its step has finished.
 */
package com.ye.aiface.ui.adapter

data class FaceDetectorProgress(var title: String, var isFinished: Boolean)
