/*
 * Pages that don't override onBackPressed leave every back press to their host.
 */
package com.torrelia.account

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /**
     * Returns true when the page consumed the back press.
     */
    open fun onBackPressed(): Boolean = false
}
