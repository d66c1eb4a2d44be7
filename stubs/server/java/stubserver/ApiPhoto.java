// Part of the stand-in server: endpoints (to be filled).
package stubserver;

class ApiPhoto {
    static void register(StubServer s) {
    }
}
