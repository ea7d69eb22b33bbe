/*
 * Lazily builds one shared holder of a string-keyed bitmap cache; getInstance is synchronized so
 * concurrent first calls create only one instance.
 */
package com.quarenor.ntvb;

import android.graphics.Bitmap;

import java.util.Hashtable;

public class GlobalVariable {
    private static GlobalVariable mInstance = null;

    public Hashtable<String, Bitmap> imageCache;


    protected GlobalVariable(){
        imageCache = new Hashtable<String, Bitmap>();
    }

    public static synchronized GlobalVariable getInstance(){
        if(null == mInstance){
            mInstance = new GlobalVariable();
        }
        return mInstance;
    }
}
