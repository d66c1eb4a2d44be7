// Part of the stand-in server: endpoints (to be filled).
package stubserver;

class ApiBottle {
    static void register(StubServer s) {
    }
}
