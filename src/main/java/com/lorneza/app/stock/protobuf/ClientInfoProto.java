/*
 * Defines a request message with six optional text fields and one optional 64-bit integer, and a
 * response message with no fields, each with a builder, a parser and reflection descriptors.
 * Values enter either through a Builder's setters followed by build or buildPartial, or through
 * parseFrom, which runs PARSER and the private stream constructor; they leave through writeTo,
 * which first fills the cached size from getSerializedSize. Each text field is stored as an Object
 * holding either a String or a ByteString, and its getters switch it lazily between the two forms.
 * A presence bit per field in bitField0_ decides whether that field is written, counted in the
 * size and copied on merge. The static block at the end of the outer class builds the file
 * descriptor that every getDescriptor and accessor table reads.
 */
package com.lorneza.app.stock.protobuf;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

public final class ClientInfoProto {
  /**
   * Holder for the nested message types and descriptors; it is never instantiated.
   */
  private ClientInfoProto() {}
  /**
   * No extensions are declared here, so the body adds nothing to the registry.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by the message and its Builder, so callers can read fields from either.
   * A has method reports the field's presence bit. A get method still returns "" for an unset text
   * field and 0 for an unset SetTimes. The Bytes variants return the UTF-8 encoding of the same
   * text.
   */
  public interface ClientInfoSetReqOrBuilder extends
      MessageOrBuilder {

    // optional string ClientType = 1;
    boolean hasClientType();
    String getClientType();
    ByteString getClientTypeBytes();
    // optional string ClientVersion = 2;
    boolean hasClientVersion();
    String getClientVersion();
    ByteString getClientVersionBytes();
    // optional string UID = 3;
    boolean hasUID();
    String getUID();
    ByteString getUIDBytes();
    // optional string GOLDID = 4;
    boolean hasGOLDID();
    String getGOLDID();
    ByteString getGOLDIDBytes();
    // optional string SerialID = 5;
    boolean hasSerialID();
    String getSerialID();
    ByteString getSerialIDBytes();
    // optional string Crashes = 6;
    boolean hasCrashes();
    String getCrashes();
    ByteString getCrashesBytes();
    // optional int64 SetTimes = 7;
    boolean hasSetTimes();
    /**
     * Returns 0 when the field is unset, so use hasSetTimes to tell an unset value from an
     * explicit 0.
     */
    long getSetTimes();
  }
  /**
   * Message values are fixed once the stream constructor or a builder copy has filled them. After
   * that, the only writes are the getters swapping a text field between its String form and its
   * ByteString form, which hold the same text.
   */
  public static final class ClientInfoSetReq extends
      GeneratedMessage
      implements ClientInfoSetReqOrBuilder {
    // Use ClientInfoSetReq.newBuilder() to construct.
    private ClientInfoSetReq(GeneratedMessage.Builder<?> builder) {
      super(builder);
      // Taking the builder's unknown fields keeps fields this class does not recognise, so writeTo
      // can emit them again.
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only to create the shared default instance. It leaves the field slots null until the
     * static block calls initFields.
     */
    private ClientInfoSetReq(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    /**
     * This is the single shared empty message. Builder.mergeFrom compares against it by identity
     * so that merging it costs nothing.
     */
    private static final ClientInfoSetReq defaultInstance;
    public static ClientInfoSetReq getDefaultInstance() {
      return defaultInstance;
    }

    public ClientInfoSetReq getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads tags until the stream ends or parseUnknownField signals a group end. Each tag is the
     * field number shifted left by three, plus the wire type. For example, 10 = 1<<3|2 is field 1
     * as length-delimited, and 56 = 7<<3|0 is field 7 as a varint. If a field appears more than
     * once, its later value overwrites the earlier one. Tags that match no case, including a known
     * number with an unexpected wire type, go into the unknown-field set.
     */
    private ClientInfoSetReq(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Runs before any tag is read, so fields missing from the input read as "" or 0 rather than
      // null.
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the clean end of input, which ends the loop through case 0.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // A switch matches on value, not position, so putting the default branch before the
            // numbered cases does not change which branch runs.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 10: {
              // Stores the raw bytes without a UTF-8 check. Decoding is left to getClientType, so
              // invalid bytes still reach writeTo unchanged.
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000001;
              clientType_ = bs;
              break;
            }
            case 18: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000002;
              clientVersion_ = bs;
              break;
            }
            case 26: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000004;
              uID_ = bs;
              break;
            }
            case 34: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000008;
              gOLDID_ = bs;
              break;
            }
            case 42: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000010;
              serialID_ = bs;
              break;
            }
            case 50: {
              ByteString bs = input.readBytes();
              bitField0_ |= 0x00000020;
              crashes_ = bs;
              break;
            }
            // Wire type 0 means a varint, and readInt64 turns it back into a signed long.
            case 56: {
              bitField0_ |= 0x00000040;
              setTimes_ = input.readInt64();
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partly filled message, so Builder.mergeFrom can still merge the fields read
        // before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped in the protocol exception type the constructor
        // declares, with the partial message attached the same way.
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so the partial message attached to the exception
        // also has its unknown fields set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      // This static field is assigned in the outer class's static block, which runs before any
      // nested class can use it.
      return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetReq_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // The table binds the reflection field names to this class's accessors.
      // ensureFieldAccessorsInitialized resolves them on first use and returns the same table on
      // later calls.
      return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetReq_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.class, com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.Builder.class);
    }

    /**
     * Every static parseFrom goes through this parser. Its parsePartialFrom runs the stream
     * constructor. The inherited parseFrom methods then check isInitialized, which is always true
     * for this message.
     */
    public static Parser<ClientInfoSetReq> PARSER =
        new AbstractParser<ClientInfoSetReq>() {
      public ClientInfoSetReq parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ClientInfoSetReq(input, extensionRegistry);
      }
    };

    @Override
    public Parser<ClientInfoSetReq> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits: 0x01 ClientType, 0x02 ClientVersion, 0x04 UID, 0x08 GOLDID, 0x10 SerialID,
     * 0x20 Crashes, 0x40 SetTimes. A bit is set when its field was read from the wire or set
     * through a builder.
     */
    private int bitField0_;
    // optional string ClientType = 1;
    public static final int CLIENTTYPE_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString of the same text, depending on which getter ran last.
     */
    private Object clientType_;
    public boolean hasClientType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Decodes stored bytes as UTF-8. It keeps the decoded String only when the bytes are valid
     * UTF-8. Invalid bytes are therefore decoded again on every call, and the original bytes stay
     * available unchanged to getClientTypeBytes and writeTo.
     */
    public String getClientType() {
      Object ref = clientType_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          clientType_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String and keeps the ByteString in its place. Alternating calls to the two
     * getters convert the field back and forth each time.
     */
    public ByteString
        getClientTypeBytes() {
      Object ref = clientType_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        clientType_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string ClientVersion = 2;
    public static final int CLIENTVERSION_FIELD_NUMBER = 2;
    /**
     * Uses the same String/ByteString scheme as ClientType, for field 2 under presence bit 0x02.
     */
    private Object clientVersion_;
    public boolean hasClientVersion() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * Invalid UTF-8 is returned decoded but not cached, so the raw bytes are what gets written
     * back out.
     */
    public String getClientVersion() {
      Object ref = clientVersion_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          clientVersion_ = s;
        }
        return s;
      }
    }
    public ByteString
        getClientVersionBytes() {
      Object ref = clientVersion_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        clientVersion_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string UID = 3;
    public static final int UID_FIELD_NUMBER = 3;
    /**
     * Field 3, presence bit 0x04, same lazy text storage as the fields above.
     */
    private Object uID_;
    public boolean hasUID() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    public String getUID() {
      Object ref = uID_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          uID_ = s;
        }
        return s;
      }
    }
    public ByteString
        getUIDBytes() {
      // Replaces a cached String with its encoded bytes, so a later getUID decodes again.
      Object ref = uID_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        uID_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string GOLDID = 4;
    public static final int GOLDID_FIELD_NUMBER = 4;
    /**
     * Field 4, presence bit 0x08. It is kept either as text or as raw bytes.
     */
    private Object gOLDID_;
    public boolean hasGOLDID() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    public String getGOLDID() {
      Object ref = gOLDID_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          gOLDID_ = s;
        }
        return s;
      }
    }
    public ByteString
        getGOLDIDBytes() {
      Object ref = gOLDID_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        gOLDID_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string SerialID = 5;
    public static final int SERIALID_FIELD_NUMBER = 5;
    /**
     * Field 5, presence bit 0x10, same dual storage.
     */
    private Object serialID_;
    public boolean hasSerialID() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    public String getSerialID() {
      Object ref = serialID_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          serialID_ = s;
        }
        return s;
      }
    }
    public ByteString
        getSerialIDBytes() {
      Object ref = serialID_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        serialID_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional string Crashes = 6;
    public static final int CRASHES_FIELD_NUMBER = 6;
    /**
     * Field 6, presence bit 0x20, same dual storage.
     */
    private Object crashes_;
    public boolean hasCrashes() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    public String getCrashes() {
      Object ref = crashes_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = 
            (ByteString) ref;
        String s = bs.toStringUtf8();
        if (bs.isValidUtf8()) {
          crashes_ = s;
        }
        return s;
      }
    }
    public ByteString
        getCrashesBytes() {
      Object ref = crashes_;
      if (ref instanceof String) {
        ByteString b = 
            ByteString.copyFromUtf8(
                (String) ref);
        crashes_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }

    // optional int64 SetTimes = 7;
    public static final int SETTIMES_FIELD_NUMBER = 7;
    /**
     * A plain long needs no conversion. It is 0 unless field 7 was read or set.
     */
    private long setTimes_;
    public boolean hasSetTimes() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    public long getSetTimes() {
      return setTimes_;
    }

    /**
     * Sets the empty defaults. The stream constructor and the static block call it; builders start
     * from their own field initialisers instead.
     */
    private void initFields() {
      clientType_ = "";
      clientVersion_ = "";
      uID_ = "";
      gOLDID_ = "";
      serialID_ = "";
      crashes_ = "";
      setTimes_ = 0L;
    }
    /**
     * -1 means not yet computed and 1 means initialized. With no required fields, the check always
     * resolves to true and is cached after the first call.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes only fields whose presence bit is set, in field-number order, followed by unknown
     * fields. A field set to "" on purpose is written with length 0, but an unset field is
     * skipped.
     */
    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      // Filling the size cache first means later size lookups on this message do not walk the
      // fields again.
      getSerializedSize();
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // Going through the Bytes getter means a String field is encoded once and the bytes are
        // kept for the next write.
        output.writeBytes(1, getClientTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeBytes(2, getClientVersionBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeBytes(3, getUIDBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeBytes(4, getGOLDIDBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeBytes(5, getSerialIDBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeBytes(6, getCrashesBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // Written as a varint; a negative value always takes ten bytes.
        output.writeInt64(7, setTimes_);
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * The cache stays valid because the set of present fields and their contents do not change
     * after construction.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // The size is the tag plus the length varint plus the payload. For example, ClientType
        // "abc" gives 1 + 1 + 3 = 5 bytes.
        size += CodedOutputStream
          .computeBytesSize(1, getClientTypeBytes());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += CodedOutputStream
          .computeBytesSize(2, getClientVersionBytes());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += CodedOutputStream
          .computeBytesSize(3, getUIDBytes());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += CodedOutputStream
          .computeBytesSize(4, getGOLDIDBytes());
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += CodedOutputStream
          .computeBytesSize(5, getSerialIDBytes());
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += CodedOutputStream
          .computeBytesSize(6, getCrashesBytes());
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // For example, SetTimes 300 needs nine bits, so it takes two varint bytes plus one tag
        // byte, for 3 bytes in total.
        size += CodedOutputStream
          .computeInt64Size(7, setTimes_);
      }
      // Unknown fields are counted too, so the total matches exactly what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      // Java serialization goes through the superclass's replacement object, so the message's
      // bytes, rather than these fields, are what is serialized.
      return super.writeReplace();
    }

    /**
     * Every parseFrom overload delegates to PARSER. Malformed input raises
     * InvalidProtocolBufferException, and the stream overloads may also raise the stream's
     * IOException.
     */
    public static ClientInfoSetReq parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ClientInfoSetReq parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ClientInfoSetReq parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ClientInfoSetReq parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ClientInfoSetReq parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ClientInfoSetReq parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes. It returns null if the stream
     * is already at its end.
     */
    public static ClientInfoSetReq parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ClientInfoSetReq parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static ClientInfoSetReq parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ClientInfoSetReq parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Each call returns a fresh builder with every field unset.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Starts a builder holding the prototype's set fields and unknown fields.
     */
    public static Builder newBuilder(com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * Lets a caller derive a changed copy, because the message itself has no setters.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is nested inside another builder, so edits notify the parent through
     * onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Mutable counterpart of the message. It keeps its own presence bits and the same
     * String/ByteString slots, and copies them into a new message on build.
     */
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReqOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetReq_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetReq_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.class, com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.Builder.class);
      }

      // Construct using com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * The body is empty because no field holds a nested message, so no sub-builders need to be
       * created.
       */
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its default and clears its bit. super.clear also drops the builder's
       * unknown fields.
       */
      public Builder clear() {
        super.clear();
        clientType_ = "";
        bitField0_ = (bitField0_ & ~0x00000001);
        clientVersion_ = "";
        bitField0_ = (bitField0_ & ~0x00000002);
        uID_ = "";
        bitField0_ = (bitField0_ & ~0x00000004);
        gOLDID_ = "";
        bitField0_ = (bitField0_ & ~0x00000008);
        serialID_ = "";
        bitField0_ = (bitField0_ & ~0x00000010);
        crashes_ = "";
        bitField0_ = (bitField0_ & ~0x00000020);
        setTimes_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000040);
        return this;
      }

      public Builder clone() {
        // Snapshots the current state with buildPartial and merges it into a new builder, so the
        // clone and the original no longer share mutable state.
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetReq_descriptor;
      }

      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq getDefaultInstanceForType() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.getDefaultInstance();
      }

      /**
       * Throws only if isInitialized fails, which cannot happen here because the message has no
       * required fields.
       */
      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq build() {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value whether or not its bit is set, but carries over only the bits that are
       * set. An unset field therefore still reads its default and is never written. The copied
       * Strings and ByteStrings are immutable, so sharing them is harmless.
       */
      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq buildPartial() {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq result = new com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.clientType_ = clientType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.clientVersion_ = clientVersion_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.uID_ = uID_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.gOLDID_ = gOLDID_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.serialID_ = serialID_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.crashes_ = crashes_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.setTimes_ = setTimes_;
        result.bitField0_ = to_bitField0_;
        // Tells the base builder a message was built from its state, so the builder can still be
        // used afterwards.
        onBuilt();
        return result;
      }

      /**
       * Takes the typed field-by-field path when possible; any other message type falls back to
       * the superclass's reflective merge.
       */
      public Builder mergeFrom(Message other) {
        if (other instanceof com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq) {
          return mergeFrom((com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq other) {
        // Merging the shared empty instance would change nothing, so an identity check returns
        // early.
        if (other == com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq.getDefaultInstance()) return this;
        // Only fields set in other overwrite this builder's values. Fields unset in other keep
        // their current values here, and the stored form, text or bytes, is copied unchanged.
        if (other.hasClientType()) {
          bitField0_ |= 0x00000001;
          clientType_ = other.clientType_;
          onChanged();
        }
        if (other.hasClientVersion()) {
          bitField0_ |= 0x00000002;
          clientVersion_ = other.clientVersion_;
          onChanged();
        }
        if (other.hasUID()) {
          bitField0_ |= 0x00000004;
          uID_ = other.uID_;
          onChanged();
        }
        if (other.hasGOLDID()) {
          bitField0_ |= 0x00000008;
          gOLDID_ = other.gOLDID_;
          onChanged();
        }
        if (other.hasSerialID()) {
          bitField0_ |= 0x00000010;
          serialID_ = other.serialID_;
          onChanged();
        }
        if (other.hasCrashes()) {
          bitField0_ |= 0x00000020;
          crashes_ = other.crashes_;
          onChanged();
        }
        if (other.hasSetTimes()) {
          // Goes through the setter, which sets bit 0x40 and calls onChanged in one step.
          setSetTimes(other.getSetTimes());
        }
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Always true, because the message declares no required fields.
       */
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole message and then merges it. If parsing fails, the finally block still
       * merges the fields read before the error, and then the exception propagates.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetReq) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Uses the same bit layout as the message's bitField0_, which buildPartial and mergeFrom
       * rely on when they map bits one to one.
       */
      private int bitField0_;

      // optional string ClientType = 1;
      private Object clientType_ = "";
      public boolean hasClientType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * Same caching as the message getter: bytes are replaced by text only when they decode as
       * valid UTF-8.
       */
      public String getClientType() {
        Object ref = clientType_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            clientType_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getClientTypeBytes() {
        Object ref = clientType_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          clientType_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Rejects null with NullPointerException. Setting "" still sets the bit, so the empty field
       * is written on the wire.
       */
      public Builder setClientType(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        clientType_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and restores the default instance's value, which is "".
       */
      public Builder clearClientType() {
        bitField0_ = (bitField0_ & ~0x00000001);
        clientType_ = getDefaultInstance().getClientType();
        onChanged();
        return this;
      }
      /**
       * Stores the bytes without checking that they are valid UTF-8, so invalid sequences are sent
       * exactly as given.
       */
      public Builder setClientTypeBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000001;
        clientType_ = value;
        onChanged();
        return this;
      }

      // optional string ClientVersion = 2;
      private Object clientVersion_ = "";
      public boolean hasClientVersion() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * Builder copy of the ClientVersion getter, with the same conditional caching of decoded
       * text.
       */
      public String getClientVersion() {
        Object ref = clientVersion_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            clientVersion_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getClientVersionBytes() {
        Object ref = clientVersion_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          clientVersion_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected; any other value, including "", marks field 2 present.
       */
      public Builder setClientVersion(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        clientVersion_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x02 and resets the field to the default "".
       */
      public Builder clearClientVersion() {
        bitField0_ = (bitField0_ & ~0x00000002);
        clientVersion_ = getDefaultInstance().getClientVersion();
        onChanged();
        return this;
      }
      /**
       * Raw bytes are kept as given, so getClientVersion decodes them only when it is asked.
       */
      public Builder setClientVersionBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000002;
        clientVersion_ = value;
        onChanged();
        return this;
      }

      // optional string UID = 3;
      private Object uID_ = "";
      public boolean hasUID() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * Decodes stored bytes on demand and caches the text only if it is valid.
       */
      public String getUID() {
        Object ref = uID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            uID_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getUIDBytes() {
        Object ref = uID_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          uID_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected; any other value marks field 3 present.
       */
      public Builder setUID(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        uID_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x04 and restores "".
       */
      public Builder clearUID() {
        bitField0_ = (bitField0_ & ~0x00000004);
        uID_ = getDefaultInstance().getUID();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes for UID with no encoding check.
       */
      public Builder setUIDBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
        uID_ = value;
        onChanged();
        return this;
      }

      // optional string GOLDID = 4;
      private Object gOLDID_ = "";
      public boolean hasGOLDID() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * Decodes on demand; invalid bytes are decoded again on each call rather than cached.
       */
      public String getGOLDID() {
        Object ref = gOLDID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            gOLDID_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getGOLDIDBytes() {
        Object ref = gOLDID_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          gOLDID_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected; setting a value marks field 4 present.
       */
      public Builder setGOLDID(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        gOLDID_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x08 and restores "".
       */
      public Builder clearGOLDID() {
        bitField0_ = (bitField0_ & ~0x00000008);
        gOLDID_ = getDefaultInstance().getGOLDID();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes for GOLDID with no encoding check.
       */
      public Builder setGOLDIDBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000008;
        gOLDID_ = value;
        onChanged();
        return this;
      }

      // optional string SerialID = 5;
      private Object serialID_ = "";
      public boolean hasSerialID() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * Same on-demand decoding for SerialID.
       */
      public String getSerialID() {
        Object ref = serialID_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            serialID_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getSerialIDBytes() {
        Object ref = serialID_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          serialID_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected; setting a value marks field 5 present.
       */
      public Builder setSerialID(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        serialID_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x10 and restores "".
       */
      public Builder clearSerialID() {
        bitField0_ = (bitField0_ & ~0x00000010);
        serialID_ = getDefaultInstance().getSerialID();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes for SerialID unchecked.
       */
      public Builder setSerialIDBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000010;
        serialID_ = value;
        onChanged();
        return this;
      }

      // optional string Crashes = 6;
      private Object crashes_ = "";
      public boolean hasCrashes() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * Same on-demand decoding for Crashes.
       */
      public String getCrashes() {
        Object ref = crashes_;
        if (!(ref instanceof String)) {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (bs.isValidUtf8()) {
            crashes_ = s;
          }
          return s;
        } else {
          return (String) ref;
        }
      }
      public ByteString
          getCrashesBytes() {
        Object ref = crashes_;
        if (ref instanceof String) {
          ByteString b = 
              ByteString.copyFromUtf8(
                  (String) ref);
          crashes_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      /**
       * Null is rejected; setting a value marks field 6 present.
       */
      public Builder setCrashes(
          String value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        crashes_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears bit 0x20 and restores "".
       */
      public Builder clearCrashes() {
        bitField0_ = (bitField0_ & ~0x00000020);
        crashes_ = getDefaultInstance().getCrashes();
        onChanged();
        return this;
      }
      /**
       * Stores raw bytes for Crashes unchecked.
       */
      public Builder setCrashesBytes(
          ByteString value) {
        if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000020;
        crashes_ = value;
        onChanged();
        return this;
      }

      // optional int64 SetTimes = 7;
      private long setTimes_ ;
      public boolean hasSetTimes() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      public long getSetTimes() {
        return setTimes_;
      }
      /**
       * Any value, 0 included, sets bit 0x40, so an explicit 0 is still written.
       */
      public Builder setSetTimes(long value) {
        bitField0_ |= 0x00000040;
        setTimes_ = value;
        onChanged();
        return this;
      }
      /**
       * Clears the bit and resets the value to 0, so the field is dropped from the output.
       */
      public Builder clearSetTimes() {
        bitField0_ = (bitField0_ & ~0x00000040);
        setTimes_ = 0L;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:jcproto.ClientInfoSetReq)
    }

    static {
      // initFields must run right after this constructor, because otherwise the shared default
      // would return null from its text getters.
      defaultInstance = new ClientInfoSetReq(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:jcproto.ClientInfoSetReq)
  }

  /**
   * Declares no accessors because the response carries no fields.
   */
  public interface ClientInfoSetRspOrBuilder extends
      MessageOrBuilder {
  }
  /**
   * Empty response message. Whatever it reads ends up in its unknown-field set, and writeTo emits
   * those bytes again, so the content passes through unchanged.
   */
  public static final class ClientInfoSetRsp extends
      GeneratedMessage
      implements ClientInfoSetRspOrBuilder {
    // Use ClientInfoSetRsp.newBuilder() to construct.
    private ClientInfoSetRsp(GeneratedMessage.Builder<?> builder) {
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    private ClientInfoSetRsp(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }

    private static final ClientInfoSetRsp defaultInstance;
    public static ClientInfoSetRsp getDefaultInstance() {
      return defaultInstance;
    }

    public ClientInfoSetRsp getDefaultInstanceForType() {
      return defaultInstance;
    }

    private final UnknownFieldSet unknownFields;
    @Override
    public final UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * With no declared fields, every nonzero tag goes to parseUnknownField. The loop ends at end
     * of input or at a group-end tag.
     */
    private ClientInfoSetRsp(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      initFields();
      UnknownFieldSet.Builder unknownFields =
          UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Attaches the partial message, matching the request's constructor, so a builder merge can
        // keep what was read.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Unknown fields are fixed even when parsing fails.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetRsp_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetRsp_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.class, com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.Builder.class);
    }

    /**
     * Parser for the empty response, built on the stream constructor above.
     */
    public static Parser<ClientInfoSetRsp> PARSER =
        new AbstractParser<ClientInfoSetRsp>() {
      public ClientInfoSetRsp parsePartialFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return new ClientInfoSetRsp(input, extensionRegistry);
      }
    };

    @Override
    public Parser<ClientInfoSetRsp> getParserForType() {
      return PARSER;
    }

    /**
     * Has nothing to reset, but it still keeps the same call order as the request in the
     * constructor and static block.
     */
    private void initFields() {
    }
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(CodedOutputStream output)
                        throws java.io.IOException {
      getSerializedSize();
      // Only unknown fields exist, so a response built without any writes zero bytes.
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // For an empty response the size is 0.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    @Override
    protected Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    public static ClientInfoSetRsp parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ClientInfoSetRsp parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ClientInfoSetRsp parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static ClientInfoSetRsp parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static ClientInfoSetRsp parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ClientInfoSetRsp parseFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    public static ClientInfoSetRsp parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static ClientInfoSetRsp parseDelimitedFrom(
        java.io.InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static ClientInfoSetRsp parseFrom(
        CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static ClientInfoSetRsp parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new builder starts with no unknown fields.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    public static final class Builder extends
        GeneratedMessage.Builder<Builder>
       implements com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRspOrBuilder {
      public static final Descriptors.Descriptor
          getDescriptor() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetRsp_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetRsp_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.class, com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.Builder.class);
      }

      // Construct using com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (GeneratedMessage.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * super.clear drops any unknown fields, which is all the state this builder holds.
       */
      public Builder clear() {
        super.clear();
        return this;
      }

      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public Descriptors.Descriptor
          getDescriptorForType() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.internal_static_jcproto_ClientInfoSetRsp_descriptor;
      }

      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp getDefaultInstanceForType() {
        return com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.getDefaultInstance();
      }

      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp build() {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * The constructor takes the builder's unknown fields, the only content to carry over.
       */
      public com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp buildPartial() {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp result = new com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp(this);
        onBuilt();
        return result;
      }

      public Builder mergeFrom(Message other) {
        if (other instanceof com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp) {
          return mergeFrom((com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Skips the shared default by identity and otherwise merges only the unknown fields.
       */
      public Builder mergeFrom(com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp other) {
        if (other == com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp.getDefaultInstance()) return this;
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      public final boolean isInitialized() {
        return true;
      }

      /**
       * Merges whatever was parsed before a failure, then rethrows, just as the request builder
       * does.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
          parsedMessage = (com.lorneza.app.stock.protobuf.ClientInfoProto.ClientInfoSetRsp) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      // @@protoc_insertion_point(builder_scope:jcproto.ClientInfoSetRsp)
    }

    static {
      // Creates the shared empty response that getDefaultInstance returns.
      defaultInstance = new ClientInfoSetRsp(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:jcproto.ClientInfoSetRsp)
  }

  /**
   * Assigned once in the static block below, after the file descriptor is built, and read by both
   * nested classes.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_jcproto_ClientInfoSetReq_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_jcproto_ClientInfoSetReq_fieldAccessorTable;
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_jcproto_ClientInfoSetRsp_descriptor;
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_jcproto_ClientInfoSetRsp_fieldAccessorTable;

  /**
   * Returns the file-level descriptor, which is set through the assigner during static
   * initialization.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Holds the serialized schema description in string pieces. The message order and field names
    // below index into it, so they must stay in step with it.
    String[] descriptorData = {
      "\n\020clientinfo.proto\022\007jcproto\"\217\001\n\020ClientIn" +
      "foSetReq\022\022\n\nClientType\030\001 \001(\t\022\025\n\rClientVe" +
      "rsion\030\002 \001(\t\022\013\n\003UID\030\003 \001(\t\022\016\n\006GOLDID\030\004 \001(\t" +
      "\022\020\n\010SerialID\030\005 \001(\t\022\017\n\007Crashes\030\006 \001(\t\022\020\n\010S" +
      "etTimes\030\007 \001(\003\"\022\n\020ClientInfoSetRspB.\n\033com" +
      ".fdzq.app.stock.protobufB\017ClientInfoProt" +
      "o"
    };
    // Receives the built descriptor and stores it in the static field. Returning null means no
    // extension registry has to be filled.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          return null;
        }
      };
    // The empty array means this schema imports no other descriptor files.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
    // Index 0 is the request and index 1 is the response, following their order in the serialized
    // schema.
    internal_static_jcproto_ClientInfoSetReq_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names must match the accessor suffixes, such as getClientType and setClientType, and
    // follow field order, because reflection resolves the methods by these names.
    internal_static_jcproto_ClientInfoSetReq_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_jcproto_ClientInfoSetReq_descriptor,
        new String[] { "ClientType", "ClientVersion", "UID", "GOLDID", "SerialID", "Crashes", "SetTimes", });
    internal_static_jcproto_ClientInfoSetRsp_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // The response has no fields, so its name list is empty.
    internal_static_jcproto_ClientInfoSetRsp_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_jcproto_ClientInfoSetRsp_descriptor,
        new String[] { });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
