package com.milatia.core.listener;

import com.milatia.core.fragment.BaseFragment;

/**
 * Told when a tab asks for another content fragment.
 */
public interface FragmentChangedListener {

	void onFragmentChanged(BaseFragment content, BaseFragment tab);
}
