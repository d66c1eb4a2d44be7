/*
 * Declares registration of observers for super-team events: team updates and removals, member
 * updates and removals, and received messages. Each call passes an observer together with a
 * register flag.
 */
package com.netease.nim.uikit.test;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.superteam.SuperTeam;
import com.netease.nimlib.sdk.superteam.SuperTeamMember;

import java.util.List;

public interface SuperTeamServiceObserver {
    void observeTeamUpdate(Observer<List<SuperTeam>> observer, boolean register);

    void observeTeamRemove(Observer<SuperTeam> observer, boolean register);

    void observeMemberUpdate(Observer<List<SuperTeamMember>> observer, boolean register);

    void observeMemberRemove(Observer<List<SuperTeamMember>> observer, boolean register);

    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);
}
