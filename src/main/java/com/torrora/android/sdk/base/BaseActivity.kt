/*
 * Common base for the SDK's screens, giving each one fragment support through FragmentActivity.
 */
package com.torrora.android.sdk.base

import androidx.fragment.app.FragmentActivity

open class BaseActivity : FragmentActivity()
