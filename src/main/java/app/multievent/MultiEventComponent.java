package app.multievent;

import androidx.fragment.app.Fragment;

import app.components.Component;

import app.event.EventApi;
import app.event.EventGroupFactory;
import app.event.EventPredicate;
import app.event.EventSortFactory;
import app.event.RecentEventApi;
import app.event.SearchEventApi;

import presentation.DataSource;
import presentation.ListPresenter;
import presentation.Navigator;

import repository.EventRepository;

/**
 * 멀티 이벤트 컴포넌트.
 */
public interface MultiEventComponent extends Component {
    /**
     * 저장소를 제공합니다.
     * @return 저장소
     */
    EventRepository getRepository();

    /**
     * 행사 그룹 팩토리를 제공합니다.
     * @return 행사 그룹 팩토리
     */
    EventGroupFactory getClock();

    /**
     * 행사 API를 제공합니다.
     * @return 행사 API
     */
    EventApi getViewModelFactory();

    /**
     * 설정을 제공합니다.
     * @return 설정
     */
    MultiEventConfig getConfig();

    /**
     * 문자열을 제공합니다.
     * @return 문자열
     */
    MultiEventStrings getStrings();

    /**
     * 테마 로더를 제공합니다.
     * @return 테마 로더
     */
    MultiEventThemeResolver getThemeResolver();

    /**
     * 리스트 프레젠터를 제공합니다.
     * @return 리스트 프레젠터
     */
    ListPresenter getListPresenter();

    /**
     * 리스트 화면을 제공합니다.
     * @return 리스트 화면
     */
    Fragment getListFragment();

    /**
     * 행사 정렬 팩토리를 제공합니다.
     * @return 행사 정렬 팩토리
     */
    EventSortFactory getDetailsPresenter();

    /**
     * 행사 필터 조건을 구합니다.
     * @return 행사 필터 조건
     */
    EventPredicate getCatalogSource();

    /**
     * 최근 행사 API를 제공합니다.
     * @return 최근 행사 API
     */
    RecentEventApi getCalendarScheduler();

    /**
     * 내비게이터를 제공합니다.
     * @return 내비게이터
     */
    Navigator getNavigator();

    /**
     * 검색 API를 제공합니다.
     * @return 검색 API
     */
    SearchEventApi getRouter();

    /**
     * 데이터 소스를 제공합니다.
     * @return 데이터 소스
     */
    DataSource getDataSource();
}
