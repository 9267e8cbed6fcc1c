/*
 * Serializable holder for one report entry: an int id, two title strings, a subtitle, and an image
 * given either as an int or as a Drawable; toString prints every field except imageInt.
 */
package com.sydevia.caproerp.models;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ReportModel implements Serializable {
    public int id;
    public String title;
    public String titleLocal;
    public String subtitle;
    public int imageInt;
    public Drawable image;

    public ReportModel() {
    }

    @Override
    public String toString() {
        return "ReportModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", titleLocal='" + titleLocal + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
