// Part of the stand-in server: endpoints (to be filled).
package stubserver;

class ApiArticle {
    static void register(StubServer s) {
    }
}
