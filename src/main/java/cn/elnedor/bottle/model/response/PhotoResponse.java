/*
 * Holds a user's public and private photo lists. The getters never return null.
 */
package cn.elnedor.bottle.model.response;

import cn.elnedor.bottle.model.bean.Photo;

import java.util.ArrayList;

/**
 * Description:公开相册，私密相册信息数据
 */
public class PhotoResponse {
  private ArrayList<Photo> publicPhotos;
  private ArrayList<Photo> privatePhotos;

  public ArrayList<Photo> getPublicPhotos() {
    // A missing list gives a new empty list on each call, and that list is not stored, so items
    // added to it are lost.
    return publicPhotos == null ? new ArrayList<Photo>() : publicPhotos;
  }

  public void setPublicPhotos(ArrayList<Photo> publicPhotos) {
    this.publicPhotos = publicPhotos;
  }

  public ArrayList<Photo> getPrivatePhotos() {
    return privatePhotos == null ? new ArrayList<Photo>() : privatePhotos;
  }

  public void setPrivatePhotos(ArrayList<Photo> privatePhotos) {
    this.privatePhotos = privatePhotos;
  }
}
