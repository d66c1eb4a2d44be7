// Part of the stand-in server: endpoints (to be filled).
package stubserver;

class ApiQuestion {
    static void register(StubServer s) {
    }
}
