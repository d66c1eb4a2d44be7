/*
 * Serves the song game screens: game lists by type, game details, starting and joining a game,
 * level tips and answer submission all go through signed calls. Game details and the award show
 * list can also be kept in the application's ACache. Details are stored per game as objects, while
 * the award list is stored only as a JSON array of titles that expires after a day. Network
 * results are not cached automatically; they must be passed to one of the save overloads.
 */
package cn.elnedor.bottle.model;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.http.HttpResponse;
import cn.elnedor.bottle.model.bean.ActivityMatch;
import cn.elnedor.bottle.model.bean.AwardRecord;
import cn.elnedor.bottle.model.bean.GameAnswer;
import cn.elnedor.bottle.model.bean.GameDetails;
import cn.elnedor.bottle.model.bean.GameLevel;
import cn.elnedor.bottle.model.bean.GameTips;
import cn.elnedor.bottle.model.bean.Wallet;
import cn.elnedor.bottle.model.response.ListResponse;
import cn.elnedor.bottle.utils.ACache;

import com.google.gson.JsonArray;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GameDM extends PageDM {
    /**
     * Prefix for every cache key this class writes, e.g. songGameId 42 is stored under game_42.
     */
    private String KEY = "game_";

    /**
     * Suffix for the award list, giving the key game_award, which cannot clash with a numeric game
     * id key.
     */
    private String AWARD = "award";

    private ACache mCache;

    public GameDM() {
        // The cache is obtained from the application context rather than a screen context.
        mCache = ACache.get(BottleApplication.getApp());
    }

    // 根据类型 获取游戏列表
    public Observable<HttpResponse<ListResponse<ActivityMatch>>> getList(int type) {
        Map<String, String> signParam = getSignParam();
        signParam.put("type", String.valueOf(type));
        return client.getApi().getGames(signParam);
    }


    // 获取游戏详情
    public Observable<HttpResponse<GameDetails>> getDetails(long songGameId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("songGameId", String.valueOf(songGameId));
        return client.getApi().gameDetail(signParam);
    }

    /**
     * Only the key is built here; the cast assumes that whatever sits under game_<id> is a
     * GameDetails, as save(long, GameDetails) writes it.
     */
    public GameDetails getDetailFromCache(long songGameId) {
        return (GameDetails) mCache.getAsObject(KEY + songGameId);
    }

    public void save(long songGameId, GameDetails mDetails) {
        mCache.put(KEY + songGameId, mDetails);
    }

    public Observable<HttpResponse<ListResponse<AwardRecord>>> getAwardShowList() {
        HashMap<String, String> signParam = getSignParam();
        return client.getApi().userAwardShowList(signParam);
    }

    /**
     * Rebuilds records from the cached array of titles, so only the title of each AwardRecord is
     * filled in. With no cached array or an empty one the result is an empty list, never null; an
     * element that raises JSONException is skipped after its stack trace is printed.
     */
    public ArrayList<AwardRecord> getAwardShowListFromCache() {
        JSONArray array = mCache.getAsJSONArray(KEY + AWARD);
        ArrayList<AwardRecord> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    AwardRecord record = new AwardRecord();
                    record.setTitle(array.getString(i));
                    list.add(record);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void save(List<AwardRecord> recordList) {
        // Writes with Gson's JsonArray and reads back with org.json's JSONArray, linked only by
        // the JSON string. Only titles are kept, e.g. two records titled A and B are stored as
        // ["A","B"].
        JsonArray mJsonArray = new JsonArray();
        for (AwardRecord record : recordList) {
            mJsonArray.add(record.getTitle());
        }

        // 缓存一天
        mCache.put(KEY + AWARD, mJsonArray.toString(), 86400);
    }

    public Observable<HttpResponse<GameLevel>> startGame(long songGameId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("songGameId", String.valueOf(songGameId));
        return client.getApi().startGame(signParam);
    }

    public Observable<HttpResponse<Wallet>> joinInGame(long songGameId) {
        Map<String, String> signParam = getSignParam();
        signParam.put("songGameId", String.valueOf(songGameId));
        return client.getApi().joinIn(signParam);
    }

    public Observable<HttpResponse<GameTips>> getTips(long songGameId, int level, int type) {
        Map<String, String> signParam = getSignParam();
        signParam.put("songGameId", String.valueOf(songGameId));
        signParam.put("level", String.valueOf(level));
        signParam.put("type", String.valueOf(type));
        return client.getApi().getTips(signParam);
    }

    public Observable<HttpResponse<GameAnswer>> submitAnswer(long songGameId, int level, String answer) {
        Map<String, String> signParam = getSignParam();
        signParam.put("songGameId", String.valueOf(songGameId));
        signParam.put("level", String.valueOf(level));
        signParam.put("answer", answer);
        return client.getApi().submitAnswer(signParam);
    }

}
