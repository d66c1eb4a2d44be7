/*
 * Declares a fragment that adds nothing to the base fragment.
 */
package cn.elnedor.bottle.ui.message;

import cn.elnedor.bottle.view.BaseFragment;

public class MessagesListFragment extends BaseFragment {
}
