package com.talbeto.common.servertunnel;

/**
 * The words of the chat server's protocol. A socket frame is a SocketHeader (exactly 4
 * characters, none a prefix of another or of a JSON body) followed by the JSON of its message.
 */
public class GeeputaoEnumType {

    // SystemMsg.errCode of failures found on the client
    public static final int ERRCODE_CLIENT_NETWORK = 9001;
    public static final int ERRCODE_CLIENT_CONTENT_FILTER = 9002;

    public enum ChatType {
        Chat("chat"), Talk("talk"), Image("image");

        private final String type;

        ChatType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum SocketHeader {
        Chat("CHT:"), Ack("ACK:"), TalkSession("TKS:"), TokenChange("TKC:"),
        ImageCaptionResult("ICR:"), System("SYS:"), MemberInvalid("MIV:");

        private final String type;

        SocketHeader(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public enum TalkStatus {
        Prepare("prepare"), Begin("begin"), End("end"), SpeakerSwitch("speakerSwitch");

        private final String type;

        TalkStatus(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
