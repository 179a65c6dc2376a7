package c.e.b.k.a;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

/**
 * Shared instance. encode never returns normally: if the call returns, throw null raises a
 * NullPointerException.
 */
public final class b_2 implements ObjectEncoder {
    public static final b_2 a = new b_2();

    private b_2() {}

    @Override
    public final void encode(Object value, Object context) {
        JsonDataEncoderBuilder.a(value, (ObjectEncoderContext) context);
        throw null;
    }
}
