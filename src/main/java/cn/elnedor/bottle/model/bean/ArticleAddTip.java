/*
 * Holds two note strings, one for adding photos and one for adding voice, as plain getter and
 * setter pairs without defaults, so each stays null until set.
 */
package cn.elnedor.bottle.model.bean;

/**
 * 描述：发布帖子
 */

public class ArticleAddTip {

    private String addPhotoNote;
    private String addVoiceNote;

    public String getAddPhotoNote() {
        return addPhotoNote;
    }

    public void setAddPhotoNote(String addPhotoNote) {
        this.addPhotoNote = addPhotoNote;
    }

    public String getAddVoiceNote() {
        return addVoiceNote;
    }

    public void setAddVoiceNote(String addVoiceNote) {
        this.addVoiceNote = addVoiceNote;
    }
}
