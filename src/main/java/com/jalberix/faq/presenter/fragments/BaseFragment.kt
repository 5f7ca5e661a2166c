package com.jalberix.faq.presenter.fragments

import androidx.fragment.app.Fragment
import com.jalberix.faq.presenter.FaqActivity

/**
 * Base of the help screens, which live in [FaqActivity].
 */
abstract class BaseFragment : Fragment() {

    /** The hosting help activity, or null while detached. */
    protected val parentActivity: FaqActivity?
        get() = activity as? FaqActivity
}
