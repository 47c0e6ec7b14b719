package my.altetia.altetia.core;

/**
 * Reply of a call report: the call history entry whose session and id later reports send back.
 */
public class CallReporModel {
    private CallHistory callHistory;

    public CallHistory getCallHistory() {
        return callHistory;
    }

    public static class CallHistory {
        private int id;
        private String call_session;

        public int getId() {
            return id;
        }

        public String getCall_session() {
            return call_session;
        }
    }
}
