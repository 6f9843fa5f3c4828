// Stand-in for a shrunk image loader over Picasso 2.5.2.
package com.a.a;

import com.squareup.picasso.*;

public class e_2 {
    Picasso picasso;
    RequestCreator request;
    e_2(Picasso p) { picasso = p; }
    public static e_2 a(android.content.Context c) { return new e_2(Picasso.with(c)); }
    public e_2 a(android.net.Uri uri) { request = picasso.load(uri); return this; }
    public e_2 b() { request.fit(); return this; }
    public void a(android.widget.ImageView v) { request.into(v); }
}
