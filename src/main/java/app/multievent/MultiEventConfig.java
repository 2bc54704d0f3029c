package app.multievent;

import android.content.Context;

import res.BooleanRes;
import app.res.IntegerRes;
import app.res.Settings;
import app.res.StringRes;

import java.util.concurrent.TimeUnit;

/**
 * 통합 카탈로그의 리소스 제어 기능.
 */
public class MultiEventConfig {
    /**
     * 컨텍스트
     */
    private final Context context;


    //--------------------------------------------------------------------------------------------------------------------------
    // 생성
    //--------------------------------------------------------------------------------------------------------------------------

    public MultiEventConfig(Context context) {
        this.context = context;
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 리소스
    //--------------------------------------------------------------------------------------------------------------------------

    /**
     * 통합 카탈로그 방식을 구합니다.
     * @return 카탈로그 방식
     */
    public String getCatalogType() {
        // Only "tile", "tile_overlay" and "list" are returned. Any other resource value, including
        // an empty one, falls back to "list" below.
        String type = context.getString(StringRes.catalogType);
        switch(type) {
            case "tile":
                return "tile";
            case "tile_overlay":
                return "tile_overlay";
            case "list":
                return "list";
        }
        return "list";
    }

    /**
     * 오버레이 타일 카탈로그가 사용 가능한지 알아냅니다.
     * @return 사용 가능 여부
     */
    public boolean isTileOverlayEnabled() {
        return context.getResources().getBoolean(BooleanRes.tileOverlayEnabled);
    }

    /**
     * 리스트가 사용 가능한지 알아냅니다.
     * @return 사용 가능 여부
     */
    public boolean isListEnabled() {
        return context.getResources().getBoolean(BooleanRes.listEnabled);
    }

    /**
     * ms 단위의 갱신 주기를 구합니다.
     * 설정값은 일 단위입니다.
     * @return 갱신 주기
     */
    public long getRefreshDays() {
        // The resource is in days but the result is in milliseconds. For example, 7 days gives
        // 604,800,000 ms.
        int days = this.context.getResources().getInteger(IntegerRes.refreshDays);
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * ms 단위의 갱신 주기를 구합니다.
     * 설정값은 분 단위이며 기본값은 60분입니다.
     * @return 갱신 주기
     */
    public long getRefreshIntervalMillis() {
        // Uses 60 when the setting is absent. The int is widened to long before conversion, so 60
        // minutes gives 3,600,000 ms.
        long minutes = Settings.getInteger("CONFIG_multi_event_catalog_refresh_interval_minutes", 60);
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /**
     * How far the server clock is behind the device clock, in milliseconds (0 unless set).
     */
    public long getServerTimeOffset() {
        return Settings.getLong("CONFIG_multi_event_server_time_offset_millis", 0L);
    }
}
