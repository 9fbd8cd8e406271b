// Stand-in for Rong IM (io.rong.imlib.model.MessageContent): the base of every message type; a
// subclass gives its wire form through encode() and is a Parcelable.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public abstract byte[] encode();
}
