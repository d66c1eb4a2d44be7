// Stand-in for the NIM UIKit session customization (chat background and extra input actions).
package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

public class SessionCustomization implements Serializable {
    public String backgroundUri;
    public int backgroundColor;
    public ArrayList<BaseAction> actions;
}
