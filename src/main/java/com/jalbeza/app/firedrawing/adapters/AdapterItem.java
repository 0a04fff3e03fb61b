/*
 * Holds one list row: a label, a drawable, a value string and an optional animation resource id,
 * all set once in the constructor.
 */
package com.jalbeza.app.firedrawing.adapters;

import android.graphics.drawable.Drawable;

public class AdapterItem {
   private String name;
   private Drawable img;
   private String val;
   /**
    * Null means no animation; BrushAdapter loads and starts one only when this is set.
    */
   private Integer imgId = null;

   public AdapterItem(String name, Drawable img, String val, Integer imgId) {
      this.name = name;
      this.img = img;
      this.val = val;
      this.imgId = imgId;
   }

   public Drawable getImg() {
      return img;
   }

   public Integer getImgId(){
      return this.imgId;
   }

   public String getName() {
      return name;
   }

   public String getVal() {
      return val;
   }
}
