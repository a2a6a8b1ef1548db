/*
 * One message row: a name, its text and whether it succeeded.
 */
package com.ye.aiface.ui.adapter

data class FaceMessage(var name: String, var message: String, var isSuccess: Boolean)
