package com.evsania.industloan.platform.net.base;

/**
 * Life-cycle events of one request, as delivered to ResponseListener.
 */
public class ProtocolType {

    public enum ResponseEvent {
        START, PROGRESS, SUCCESS, ERROR, CANCEL, NO_NETWORK;

        /**
         * True for the events after which no more arrive for the same request.
         */
        public static boolean isFinish(ResponseEvent event) {
            return event == SUCCESS || event == ERROR || event == CANCEL || event == NO_NETWORK;
        }
    }
}
