// Stand-in for the image loader's entry point, t.a(context).a(resId).a(imageView): hands on to Picasso.
package t1.o.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t {
    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    public t a(int resourceId) {
        request = picasso.load(resourceId);
        return this;
    }

    public void a(ImageView target) {
        request.into(target);
    }
}
