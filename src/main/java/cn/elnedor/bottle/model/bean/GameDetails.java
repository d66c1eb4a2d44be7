/*
 * Serializable description of one game: its name, join condition, join time, participant amount,
 * play time, award list and rule notes. The participant amount is a String, so it is shown as text
 * and never counted. Both lists are stored and returned as the same objects, without copies, so
 * changes a caller makes through a getter alter this bean. Both lists stay null until set. Java
 * serialization of this bean succeeds only if Award is serializable as well.
 */
package cn.elnedor.bottle.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameDetails implements Serializable {

    private static final long serialVersionUID = -4384370580336007236L;
    /**
     * Element type Award must itself be Serializable for this bean to serialize, since ArrayList
     * writes its elements.
     */
    private ArrayList<Award> awardList;
    private String joinInCondition;
    private String joinInTime;
    private String joinInUserAmount;
    private String name;
    private String playGameTime;
    /**
     * Null until set; readers need to check before iterating.
     */
    private ArrayList<String> ruleNotes;

    public ArrayList<Award> getAwardList() {
        return awardList;
    }

    public void setAwardList(ArrayList<Award> awardList) {
        this.awardList = awardList;
    }

    public String getJoinInCondition() {
        return joinInCondition;
    }

    public void setJoinInCondition(String joinInCondition) {
        this.joinInCondition = joinInCondition;
    }

    public String getJoinInTime() {
        return joinInTime;
    }

    public void setJoinInTime(String joinInTime) {
        this.joinInTime = joinInTime;
    }

    public String getJoinInUserAmount() {
        return joinInUserAmount;
    }

    public void setJoinInUserAmount(String joinInUserAmount) {
        this.joinInUserAmount = joinInUserAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlayGameTime() {
        return playGameTime;
    }

    public void setPlayGameTime(String playGameTime) {
        this.playGameTime = playGameTime;
    }

    public ArrayList<String> getRuleNotes() {
        return ruleNotes;
    }

    public void setRuleNotes(ArrayList<String> ruleNotes) {
        this.ruleNotes = ruleNotes;
    }
}
