package com.ye.widget.status;

/**
 * 提供全部 StatusLayout 共用的状态 view，通过 StatusLayout.setDefaultStatusCreator 设置
 */
public interface DefaultStatusCreator {

    BasicStatusLayout emptyLayout();

    BasicStatusLayout loadingLayout();

    BasicStatusLayout loadErrorLayout();

    BasicStatusLayout networkErrorLayout();
}
