/*
 * Declares super-team operations on the SDK types it imports. These cover looking up teams and
 * members, changing membership, managers and settings, handling invitations and join applications,
 * searching, and sending, replying to and revoking messages. Most methods return an
 * InvocationFuture that delivers the result later. The methods ending in Block, and
 * queryMutedTeamMembers, return their value directly instead. Team-scoped calls take the team id
 * as their first argument.
 */
package com.netease.nim.uikit.test;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.superteam.SuperTeam;
import com.netease.nimlib.sdk.superteam.SuperTeamMember;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface SuperTeamService {
    InvocationFuture<List<SuperTeam>> queryTeamList();

    InvocationFuture<List<SuperTeam>> queryTeamListById(List<String> teamIds);

    InvocationFuture<SuperTeam> queryTeam(String teamId);

    /**
     * Synchronous counterparts of the three queries above, returning values instead of futures.
     */
    List<SuperTeam> queryTeamListBlock();

    List<SuperTeam> queryTeamListByIdBlock(List<String> teamIds);

    SuperTeam queryTeamBlock(String teamId);

    InvocationFuture<List<SuperTeamMember>> queryMemberList(String teamId);

    /**
     * offset and limit select one page of the member list rather than the whole list.
     */
    InvocationFuture<List<SuperTeamMember>> queryMemberListByPage(String teamId, int offset, int limit);

    InvocationFuture<SuperTeamMember> queryTeamMember(String teamId, String account);

    List<SuperTeamMember> queryMutedTeamMembers(String teamId);

    SuperTeamMember queryTeamMemberBlock(String teamId, String account);

    InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts, String postscript);

    InvocationFuture<Void> removeMember(String teamId, String account);

    InvocationFuture<Void> removeMembers(String teamId, List<String> accounts);

    InvocationFuture<Void> quitTeam(String teamId);

    /**
     * Changes a single field; updateTeamFields below applies several field-value pairs in one
     * call.
     */
    InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value);

    InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields);

    InvocationFuture<Void> updateMemberNick(String teamId, String account, String nick);

    InvocationFuture<Void> updateMyTeamNick(String teamId, String nick);

    InvocationFuture<Void> updateMyMemberExtension(String teamId, String extension);

    InvocationFuture<Void> muteAllTeamMember(String teamId, boolean mute);

    InvocationFuture<Void> muteTeam(String teamId, TeamMessageNotifyTypeEnum notifyType);

    /**
     * Unlike addMembers, this takes a concrete ArrayList of accounts; mute chooses muting or
     * unmuting.
     */
    InvocationFuture<Void> muteTeamMembers(String teamId, ArrayList<String> accounts, boolean mute);

    InvocationFuture<Void> acceptInvite(String teamId, String inviter);

    InvocationFuture<Void> declineInvite(String teamId, String inviter, String reason);

    InvocationFuture<SuperTeam> applyJoinTeam(String teamId, String postscript);

    InvocationFuture<Void> passApply(String teamId, String account);

    InvocationFuture<Void> rejectApply(String teamId, String account, String reason);

    InvocationFuture<Void> sendAckSession(String teamId, long time);

    InvocationFuture<List<SuperTeamMember>> addManagers(String teamId, List<String> accounts);

    InvocationFuture<List<SuperTeamMember>> removeManagers(String teamId, List<String> accounts);

    InvocationFuture<List<SuperTeamMember>> transferTeam(String teamId, String account, boolean quit);

    InvocationFuture<List<SuperTeam>> searchTeamsByKeyword(String keyword);

    InvocationFuture<List<String>> searchTeamIdByName(String name);

    InvocationFuture<SuperTeam> searchTeam(String teamId);

    /**
     * Takes two messages and the same resend flag that sendMessage takes.
     */
    InvocationFuture<Void> replyMessage(IMMessage message, IMMessage replyMessage, boolean resend);

    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /**
     * Three overloads, each adding arguments to the previous one: postscript and payload, then a
     * notify flag.
     */
    InvocationFuture<Void> revokeMessage(IMMessage message);

    InvocationFuture<Void> revokeMessage(IMMessage message, String postscript, Map<String, Object> payload);

    InvocationFuture<Void> revokeMessage(IMMessage message, String postscript, Map<String, Object> payload, boolean notify);
}
