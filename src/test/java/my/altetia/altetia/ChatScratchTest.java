package my.altetia.altetia;

import org.junit.Test;

public class ChatScratchTest extends AppTest {
    void st(Runnable r) { try { r.run(); } catch (RuntimeException e) { e.printStackTrace(System.out); } host.report("step"); }

    @Test
    public void run() {
        host.launch("hotel");
        st(() -> host.tap("activity_home_chat_ly"));
        st(() -> host.tap("Continue as guest"));
        st(() -> host.type("chat_input_msg", "I need a towel"));
        st(() -> host.tap("chat_send_msg"));
        st(() -> host.settle(5000));
        System.out.println("RECORDS " + standin.server.BackendServer.records("chat"));
        st(() -> host.tap("action_translate"));
        st(() -> host.tap("chat_see_translation"));
        st(() -> host.settle(3000));
    }
}
