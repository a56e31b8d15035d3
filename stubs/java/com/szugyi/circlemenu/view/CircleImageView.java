// Stand-in for the circlemenu library's CircleImageView: an ImageView item of a CircleLayout that
// carries a name, given in the layout as the attribute "name" (app:name="Agenda"; declared in
// res/values/attrs_circlemenu.xml). The name is read by attribute name, as this package has no R.
package com.szugyi.circlemenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private String name;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("name".equals(attrs.getAttributeName(i)) && !ANDROID_NAMESPACE.equals(attrs.getAttributeNamespace(i))) {
                    int resId = attrs.getAttributeResourceValue(i, 0);
                    name = resId != 0 ? context.getString(resId) : attrs.getAttributeValue(i);
                }
            }
        }
    }

    public String getName() {
        return name;
    }
}
