// Stand-in for Connect SDK's com.connectsdk.service.sessions.LaunchSession: one media launch on the TV.
package com.connectsdk.service.sessions;

public class LaunchSession {
}
