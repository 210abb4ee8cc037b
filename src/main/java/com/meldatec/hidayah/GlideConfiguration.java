package com.meldatec.hidayah;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
	@Override
	public final void a(f_2 builder) {
		// PREFER_ARGB_8888 keeps alpha and full colour at four bytes per pixel.
		builder.g = DecodeFormat.PREFER_ARGB_8888;
	}
}
