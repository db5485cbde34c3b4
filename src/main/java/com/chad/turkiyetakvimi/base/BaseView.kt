/*
 * Two setup hooks a screen implements: one builds its views, one attaches listeners.
 */
package com.chad.turkiyetakvimi.base

interface BaseView {
    fun initView()
    fun initListener()
}
