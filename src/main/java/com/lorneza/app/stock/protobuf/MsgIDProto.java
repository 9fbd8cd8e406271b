/*
 * Maps the numeric message-type codes of a protobuf protocol to Java enum constants and back, and
 * exposes the protobuf descriptor that describes them. A static initializer builds the file
 * descriptor from embedded serialized data and stores it through a callback. The enum reaches that
 * descriptor through the outer getDescriptor, taking the first enum type in the file. Each
 * constant carries two numbers: its index, which is its position in the descriptor's value list,
 * and its wire value, which getNumber, the number lookup and the value map use. Number lookups
 * return null for codes not listed rather than throwing.
 */
package com.lorneza.app.stock.protobuf;

public final class MsgIDProto {

  /**
   * Private so the holder class cannot be instantiated; all its members are static.
   */
  private MsgIDProto() {}
  /**
   * The body is empty, so there are no extensions to add to the registry and calling it has no
   * effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Returns the descriptor set by the static initializer at the bottom of the class; that block
   * runs during class initialization, so any outside caller reaching this method sees it already
   * assigned.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * The first constructor argument is the index and the second the wire number. The index runs 0
   * to 69 in declaration order, so VALUES[i] is the constant with index i. Wire numbers are sparse
   * and not in the same order: Msg_Quotation_End, index 61, has number 2048, yet it sits between
   * constants numbered 1048 and 1049.
   */
  public enum EnumMsgID
      implements com.google.protobuf.ProtocolMessageEnum {
    Msg_Request(0, 1),
    Msg_Response(1, 2),
    Msg_IndiReq(2, 5),
    Msg_IndiRsp(3, 6),
    Msg_StaticReq(4, 7),
    Msg_StaticRsp(5, 8),
    Msg_Heartbeat(6, 9),
    Msg_Information(7, 10),
    Msg_Collect(8, 11),
    Msg_UserLoginReq(9, 13),
    Msg_UserLoginRsp(10, 14),
    Msg_LbReq(11, 15),
    Msg_LbRsp(12, 16),
    Msg_MarketReset(13, 17),
    Msg_ClientInfoSetReq(14, 19),
    Msg_ClientInfoSetRsp(15, 20),
    Msg_UserHaviorDataReq(16, 21),
    Msg_UserHaviorDataRsp(17, 22),
    Msg_PushData(18, 301),
    Msg_PushDataRsp(19, 302),
    Msg_PushSubReq(20, 303),
    Msg_PushSubRsp(21, 304),
    Msg_ReqNodeRegister(22, 401),
    Msg_RspNodeRegister(23, 402),
    Msg_ReqNodeDelete(24, 403),
    Msg_RspNodeDelete(25, 404),
    Msg_ReqDataQuery(26, 405),
    Msg_RspDataQuery(27, 406),
    Msg_ReqDataSet(28, 407),
    Msg_RspDataSet(29, 408),
    Msg_ReqDataDistribute(30, 409),
    Msg_RspDataDistribute(31, 410),
    Msg_ReqDataNotice(32, 411),
    Msg_RspDataNotice(33, 412),
    Msg_ReqGetNotice(34, 413),
    Msg_RspGetNotice(35, 414),
    Msg_Quotation_Start(36, 1024),
    Msg_Quotation_ReqDyna(37, 1025),
    Msg_Quotation_RspDyna(38, 1026),
    Msg_Quotation_ReqKline(39, 1027),
    Msg_Quotation_RspKline(40, 1028),
    Msg_Quotation_ReqMin(41, 1029),
    Msg_Quotation_RspMin(42, 1030),
    Msg_Quotation_ReqTick(43, 1031),
    Msg_Quotation_RspTick(44, 1032),
    Msg_Quotation_ReqStatistics(45, 1033),
    Msg_Quotation_RspStatistics(46, 1034),
    Msg_Quotation_ReqMMP(47, 1035),
    Msg_Quotation_RspMMP(48, 1036),
    Msg_Quotation_ReqStatic(49, 1037),
    Msg_Quotation_RspStatic(50, 1038),
    Msg_Quotation_ReqInstrumentList(51, 1039),
    Msg_Quotation_RspInstrumentList(52, 1040),
    Msg_Quotation_ReqInstrumentStatus(53, 1041),
    Msg_Quotation_RspInstrumentStatus(54, 1042),
    Msg_Quotation_ReqKlineIndicat(55, 1043),
    Msg_Quotation_RspKlineIndicat(56, 1044),
    Msg_Quotation_ReqLevel2(57, 1045),
    Msg_Quotation_RspLevel2(58, 1046),
    Msg_Quotation_ReqBrokerRow(59, 1047),
    Msg_Quotation_RspBrokerRow(60, 1048),
    Msg_Quotation_End(61, 2048),
    Msg_Quotation_ReqDynaPre(62, 1049),
    Msg_Quotation_RspDynaPre(63, 1050),
    Msg_Quotation_ReqDynaPost(64, 1051),
    Msg_Quotation_RspDynaPost(65, 1052),
    Msg_Quotation_ReqMinPre(66, 1053),
    Msg_Quotation_RspMinPre(67, 1054),
    Msg_Quotation_ReqMinPost(68, 1055),
    Msg_Quotation_RspMinPost(69, 1056),
    ;

    /**
     * These compile-time constants repeat each constant's wire number so it can appear in switch
     * labels and other constant expressions. A new message type needs a matching constant here, an
     * enum entry with the next index, a case in valueOf(int) and an entry in the descriptor data,
     * or the lookups disagree.
     */
    public static final int Msg_Request_VALUE = 1;
    public static final int Msg_Response_VALUE = 2;
    public static final int Msg_IndiReq_VALUE = 5;
    public static final int Msg_IndiRsp_VALUE = 6;
    public static final int Msg_StaticReq_VALUE = 7;
    public static final int Msg_StaticRsp_VALUE = 8;
    public static final int Msg_Heartbeat_VALUE = 9;
    public static final int Msg_Information_VALUE = 10;
    public static final int Msg_Collect_VALUE = 11;
    public static final int Msg_UserLoginReq_VALUE = 13;
    public static final int Msg_UserLoginRsp_VALUE = 14;
    public static final int Msg_LbReq_VALUE = 15;
    public static final int Msg_LbRsp_VALUE = 16;
    public static final int Msg_MarketReset_VALUE = 17;
    public static final int Msg_ClientInfoSetReq_VALUE = 19;
    public static final int Msg_ClientInfoSetRsp_VALUE = 20;
    public static final int Msg_UserHaviorDataReq_VALUE = 21;
    public static final int Msg_UserHaviorDataRsp_VALUE = 22;
    public static final int Msg_PushData_VALUE = 301;
    public static final int Msg_PushDataRsp_VALUE = 302;
    public static final int Msg_PushSubReq_VALUE = 303;
    public static final int Msg_PushSubRsp_VALUE = 304;
    public static final int Msg_ReqNodeRegister_VALUE = 401;
    public static final int Msg_RspNodeRegister_VALUE = 402;
    public static final int Msg_ReqNodeDelete_VALUE = 403;
    public static final int Msg_RspNodeDelete_VALUE = 404;
    public static final int Msg_ReqDataQuery_VALUE = 405;
    public static final int Msg_RspDataQuery_VALUE = 406;
    public static final int Msg_ReqDataSet_VALUE = 407;
    public static final int Msg_RspDataSet_VALUE = 408;
    public static final int Msg_ReqDataDistribute_VALUE = 409;
    public static final int Msg_RspDataDistribute_VALUE = 410;
    public static final int Msg_ReqDataNotice_VALUE = 411;
    public static final int Msg_RspDataNotice_VALUE = 412;
    public static final int Msg_ReqGetNotice_VALUE = 413;
    public static final int Msg_RspGetNotice_VALUE = 414;
    public static final int Msg_Quotation_Start_VALUE = 1024;
    public static final int Msg_Quotation_ReqDyna_VALUE = 1025;
    public static final int Msg_Quotation_RspDyna_VALUE = 1026;
    public static final int Msg_Quotation_ReqKline_VALUE = 1027;
    public static final int Msg_Quotation_RspKline_VALUE = 1028;
    public static final int Msg_Quotation_ReqMin_VALUE = 1029;
    public static final int Msg_Quotation_RspMin_VALUE = 1030;
    public static final int Msg_Quotation_ReqTick_VALUE = 1031;
    public static final int Msg_Quotation_RspTick_VALUE = 1032;
    public static final int Msg_Quotation_ReqStatistics_VALUE = 1033;
    public static final int Msg_Quotation_RspStatistics_VALUE = 1034;
    public static final int Msg_Quotation_ReqMMP_VALUE = 1035;
    public static final int Msg_Quotation_RspMMP_VALUE = 1036;
    public static final int Msg_Quotation_ReqStatic_VALUE = 1037;
    public static final int Msg_Quotation_RspStatic_VALUE = 1038;
    public static final int Msg_Quotation_ReqInstrumentList_VALUE = 1039;
    public static final int Msg_Quotation_RspInstrumentList_VALUE = 1040;
    public static final int Msg_Quotation_ReqInstrumentStatus_VALUE = 1041;
    public static final int Msg_Quotation_RspInstrumentStatus_VALUE = 1042;
    public static final int Msg_Quotation_ReqKlineIndicat_VALUE = 1043;
    public static final int Msg_Quotation_RspKlineIndicat_VALUE = 1044;
    public static final int Msg_Quotation_ReqLevel2_VALUE = 1045;
    public static final int Msg_Quotation_RspLevel2_VALUE = 1046;
    public static final int Msg_Quotation_ReqBrokerRow_VALUE = 1047;
    public static final int Msg_Quotation_RspBrokerRow_VALUE = 1048;
    public static final int Msg_Quotation_End_VALUE = 2048;
    public static final int Msg_Quotation_ReqDynaPre_VALUE = 1049;
    public static final int Msg_Quotation_RspDynaPre_VALUE = 1050;
    public static final int Msg_Quotation_ReqDynaPost_VALUE = 1051;
    public static final int Msg_Quotation_RspDynaPost_VALUE = 1052;
    public static final int Msg_Quotation_ReqMinPre_VALUE = 1053;
    public static final int Msg_Quotation_RspMinPre_VALUE = 1054;
    public static final int Msg_Quotation_ReqMinPost_VALUE = 1055;
    public static final int Msg_Quotation_RspMinPost_VALUE = 1056;

    /**
     * Returns the wire number, not the index or ordinal: Msg_PushData gives 301 although its index
     * is 18.
     */
    public final int getNumber() { return value; }

    // the name that classes generated by protoc 3 (BaseProto) call
    public static EnumMsgID forNumber(int value) { return valueOf(value); }

    /**
     * Maps a wire number to its constant through an explicit switch. Codes with no case, such as
     * 0, 3, 4, 12 or 18, fall to default and return null, so callers must check the result before
     * using it. For example valueOf(1049) returns Msg_Quotation_ReqDynaPre.
     */
    public static EnumMsgID valueOf(int value) {
      switch (value) {
        case 1: return Msg_Request;
        case 2: return Msg_Response;
        case 5: return Msg_IndiReq;
        case 6: return Msg_IndiRsp;
        case 7: return Msg_StaticReq;
        case 8: return Msg_StaticRsp;
        case 9: return Msg_Heartbeat;
        case 10: return Msg_Information;
        case 11: return Msg_Collect;
        case 13: return Msg_UserLoginReq;
        case 14: return Msg_UserLoginRsp;
        case 15: return Msg_LbReq;
        case 16: return Msg_LbRsp;
        case 17: return Msg_MarketReset;
        case 19: return Msg_ClientInfoSetReq;
        case 20: return Msg_ClientInfoSetRsp;
        case 21: return Msg_UserHaviorDataReq;
        case 22: return Msg_UserHaviorDataRsp;
        case 301: return Msg_PushData;
        case 302: return Msg_PushDataRsp;
        case 303: return Msg_PushSubReq;
        case 304: return Msg_PushSubRsp;
        case 401: return Msg_ReqNodeRegister;
        case 402: return Msg_RspNodeRegister;
        case 403: return Msg_ReqNodeDelete;
        case 404: return Msg_RspNodeDelete;
        case 405: return Msg_ReqDataQuery;
        case 406: return Msg_RspDataQuery;
        case 407: return Msg_ReqDataSet;
        case 408: return Msg_RspDataSet;
        case 409: return Msg_ReqDataDistribute;
        case 410: return Msg_RspDataDistribute;
        case 411: return Msg_ReqDataNotice;
        case 412: return Msg_RspDataNotice;
        case 413: return Msg_ReqGetNotice;
        case 414: return Msg_RspGetNotice;
        case 1024: return Msg_Quotation_Start;
        case 1025: return Msg_Quotation_ReqDyna;
        case 1026: return Msg_Quotation_RspDyna;
        case 1027: return Msg_Quotation_ReqKline;
        case 1028: return Msg_Quotation_RspKline;
        case 1029: return Msg_Quotation_ReqMin;
        case 1030: return Msg_Quotation_RspMin;
        case 1031: return Msg_Quotation_ReqTick;
        case 1032: return Msg_Quotation_RspTick;
        case 1033: return Msg_Quotation_ReqStatistics;
        case 1034: return Msg_Quotation_RspStatistics;
        case 1035: return Msg_Quotation_ReqMMP;
        case 1036: return Msg_Quotation_RspMMP;
        case 1037: return Msg_Quotation_ReqStatic;
        case 1038: return Msg_Quotation_RspStatic;
        case 1039: return Msg_Quotation_ReqInstrumentList;
        case 1040: return Msg_Quotation_RspInstrumentList;
        case 1041: return Msg_Quotation_ReqInstrumentStatus;
        case 1042: return Msg_Quotation_RspInstrumentStatus;
        case 1043: return Msg_Quotation_ReqKlineIndicat;
        case 1044: return Msg_Quotation_RspKlineIndicat;
        case 1045: return Msg_Quotation_ReqLevel2;
        case 1046: return Msg_Quotation_RspLevel2;
        case 1047: return Msg_Quotation_ReqBrokerRow;
        case 1048: return Msg_Quotation_RspBrokerRow;
        // Case order has no effect in a switch, so 2048 listed between 1048 and 1049 changes no
        // lookup.
        case 2048: return Msg_Quotation_End;
        case 1049: return Msg_Quotation_ReqDynaPre;
        case 1050: return Msg_Quotation_RspDynaPre;
        case 1051: return Msg_Quotation_ReqDynaPost;
        case 1052: return Msg_Quotation_RspDynaPost;
        case 1053: return Msg_Quotation_ReqMinPre;
        case 1054: return Msg_Quotation_RspMinPre;
        case 1055: return Msg_Quotation_ReqMinPost;
        case 1056: return Msg_Quotation_RspMinPost;
        default: return null;
      }
    }

    /**
     * Exposes the number-to-constant map used by protobuf's generic enum handling; it delegates to
     * valueOf(int), so the same null-for-unknown rule applies.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<EnumMsgID>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Created once during enum class initialization; the anonymous map keeps no state of its own
     * and only forwards to valueOf(int).
     */
    private static com.google.protobuf.Internal.EnumLiteMap<EnumMsgID>
        internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<EnumMsgID>() {
            public EnumMsgID findValueByNumber(int number) {
              return EnumMsgID.valueOf(number);
            }
          };

    /**
     * Looks up this constant's descriptor by its index field, not by its wire number, so the index
     * must equal the value's position in the descriptor; for example Msg_Quotation_End resolves to
     * element 61 even though its number is 2048.
     */
    public final com.google.protobuf.Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      return getDescriptor().getValues().get(index);
    }
    public final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * Takes the enum descriptor as the first enum type of the file descriptor. Calling this
     * initializes the outer class first if that has not yet happened, which builds the descriptor.
     */
    public static final com.google.protobuf.Descriptors.EnumDescriptor
        getDescriptor() {
      return com.lorneza.app.stock.protobuf.MsgIDProto.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * values() returns a fresh copy on every call, so the array is cached once for the
     * descriptor-based lookup below.
     */
    private static final EnumMsgID[] VALUES = values();

    /**
     * Reverse of getValueDescriptor: it indexes VALUES by the descriptor's position, which works
     * because index and declaration order coincide. A descriptor of another enum type throws
     * IllegalArgumentException, and a null one fails with NullPointerException on getType.
     */
    public static EnumMsgID valueOf(
        com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
      if (desc.getType() != getDescriptor()) {
        throw new java.lang.IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      return VALUES[desc.getIndex()];
    }

    /**
     * index is the position in the descriptor's value list; value is the number sent on the wire.
     */
    private final int index;
    private final int value;

    /**
     * Only the constants above call this, so both numbers are fixed for each constant.
     */
    private EnumMsgID(int index, int value) {
      this.index = index;
      this.value = value;
    }

  }

  /**
   * Null until the static initializer's assigner callback sets it. It is not final because it is
   * written from inside that anonymous callback rather than directly in the static block.
   */
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The concatenated literals form the serialized file descriptor handed to the builder below.
    // getValueDescriptor and valueOf(descriptor) rely on its value list lining up with the index
    // fields above, so it must change together with the enum.
    java.lang.String[] descriptorData = {
      "\n\013msgid.proto\022\007jcproto*\277\016\n\tEnumMsgID\022\017\n\013M"
      + "sg_Request\020\001\022\020\n\014Msg_Response\020\002\022\017\n\013Msg_I"
      + "ndiReq\020\005\022\017\n\013Msg_IndiRsp\020\006\022\021\n\rMsg_Static"
      + "Req\020\007\022\021\n\rMsg_StaticRsp\020\010\022\021\n\rMsg_Heartbea"
      + "t\020\t\022\023\n\017Msg_Information\020\n\022\017\n\013Msg_Collect\020"
      + "\013\022\024\n\020Msg_UserLoginReq\020\r\022\024\n\020Msg_UserLogi"
      + "nRsp\020\016\022\r\n\tMsg_LbReq\020\017\022\r\n\tMsg_LbRsp\020\020\022\023\n"
      + "\017Msg_MarketReset\020\021\022\030\n\024Msg_ClientInfoSetR"
      + "eq\020\023\022\030\n\024Msg_ClientInfoSetRsp\020\024\022\031\n\025Msg_U"
      + "serHaviorDataReq\020\025\022\031\n\025Msg_UserHaviorData"
      + "Rsp\020\026\022\021\n\014Msg_PushData\020\255\002\022\024\n\017Msg_PushDat"
      + "aRsp\020\256\002\022\023\n\016Msg_PushSubReq\020\257\002\022\023\n\016Msg_Pus"
      + "hSubRsp\020\260\002\022\030\n\023Msg_ReqNodeRegister\020\221\003\022\030\n"
      + "\023Msg_RspNodeRegister\020\222\003\022\026\n\021Msg_ReqNodeDe"
      + "lete\020\223\003\022\026\n\021Msg_RspNodeDelete\020\224\003\022\025\n\020Msg_"
      + "ReqDataQuery\020\225\003\022\025\n\020Msg_RspDataQuery\020\226\003\022\023"
      + "\n\016Msg_ReqDataSet\020\227\003\022\023\n\016Msg_RspDataSet\020\230\003"
      + "\022\032\n\025Msg_ReqDataDistribute\020\231\003\022\032\n\025Msg_RspD"
      + "ataDistribute\020\232\003\022\026\n\021Msg_ReqDataNotice\020\233\003"
      + "\022\026\n\021Msg_RspDataNotice\020\234\003\022\025\n\020Msg_ReqGetNo"
      + "tice\020\235\003\022\025\n\020Msg_RspGetNotice\020\236\003\022\030\n\023Msg_Qu"
      + "otation_Start\020\200\010\022\032\n\025Msg_Quotation_ReqDyn"
      + "a\020\201\010\022\032\n\025Msg_Quotation_RspDyna\020\202\010\022\033\n\026Msg_Q"
      + "uotation_ReqKline\020\203\010\022\033\n\026Msg_Quotation_Rs"
      + "pKline\020\204\010\022\031\n\024Msg_Quotation_ReqMin\020\205\010\022\031\n\024M"
      + "sg_Quotation_RspMin\020\206\010\022\032\n\025Msg_Quotation_"
      + "ReqTick\020\207\010\022\032\n\025Msg_Quotation_RspTick\020\210\010\022 "
      + "\n\033Msg_Quotation_ReqStatistics\020\211\010\022 \n\033Msg_Q"
      + "uotation_RspStatistics\020\212\010\022\031\n\024Msg_Quotatio"
      + "n_ReqMMP\020\213\010\022\031\n\024Msg_Quotation_RspMMP\020\214\010\022\034"
      + "\n\027Msg_Quotation_ReqStatic\020\215\010\022\034\n\027Msg_Quota"
      + "tion_RspStatic\020\216\010\022$\n\037Msg_Quotation_ReqIns"
      + "trumentList\020\217\010\022$\n\037Msg_Quotation_RspInstru"
      + "mentList\020\220\010\022&\n!Msg_Quotation_ReqInstrumen"
      + "tStatus\020\221\010\022&\n!Msg_Quotation_RspInstrument"
      + "Status\020\222\010\022\"\n\035Msg_Quotation_ReqKlineIndica"
      + "t\020\223\010\022\"\n\035Msg_Quotation_RspKlineIndicat\020\224\010\022"
      + "\034\n\027Msg_Quotation_ReqLevel2\020\225\010\022\034\n\027Msg_Quot"
      + "ation_RspLevel2\020\226\010\022\037\n\032Msg_Quotation_ReqBr"
      + "okerRow\020\227\010\022\037\n\032Msg_Quotation_RspBrokerRow\020"
      + "\230\010\022\026\n\021Msg_Quotation_End\020\200\020\022\035\n\030Msg_Quotati"
      + "on_ReqDynaPre\020\231\010\022\035\n\030Msg_Quotation_RspDyna"
      + "Pre\020\232\010\022\036\n\031Msg_Quotation_ReqDynaPost\020\233\010\022\036\n"
      + "\031Msg_Quotation_RspDynaPost\020\234\010\022\034\n\027Msg_Quot"
      + "ation_ReqMinPre\020\235\010\022\034\n\027Msg_Quotation_RspMi"
      + "nPre\020\236\010\022\035\n\030Msg_Quotation_ReqMinPost\020\237\010\022\035\n"
      + "\030Msg_Quotation_RspMinPost\020\240\010B)\n\033com.fdzq"
      + ".app.stock.protobufB\nMsgIDProto"
    };
    // The builder calls this back with the finished descriptor, and storing it is what makes
    // getDescriptor return non-null. Returning null supplies no extension registry.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Builds the descriptor from the data with an empty dependency array, so it resolves against
    // no other proto files, then hands the result to the assigner above before the static block
    // ends.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
