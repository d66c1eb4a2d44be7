// Part of the stand-in server: endpoints (to be filled).
package stubserver;

class ApiGame {
    static void register(StubServer s) {
    }
}
