/*
 * Common base of the app's activities; it adds nothing to AppCompatActivity itself.
 */
package com.chad.turkiyetakvimi.base

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
