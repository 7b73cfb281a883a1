/*
 * Adds nothing to BaseHomeFragment; declares an empty home fragment subclass.
 */
package com.evsania.industloan.activity.fragment;

import com.evsania.industloan.activity.fragment.home.BaseHomeFragment;

public class H5BasicOpenAccountFragment extends BaseHomeFragment {
}
