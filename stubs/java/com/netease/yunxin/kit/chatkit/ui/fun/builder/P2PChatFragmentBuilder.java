// Stand-in for the yunxin chatkit P2P chat fragment builder.
package com.netease.yunxin.kit.chatkit.ui.fun.builder;

import com.netease.yunxin.kit.chatkit.ui.fun.page.fragment.FunChatP2PFragment;

public class P2PChatFragmentBuilder {
    public FunChatP2PFragment build() {
        return new FunChatP2PFragment();
    }
}
