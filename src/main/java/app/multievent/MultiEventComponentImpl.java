/*
 * Builds the multi-event feature's collaborators on demand from a stored Android Context.
 * getRepository creates one EventRepositoryImpl under a lock and returns that same instance
 * afterwards, while every other getter builds a new object on each call. Use cases, the presenter
 * and the navigator receive this component itself, so they can reach their own collaborators
 * through these getters. Strings and config are rebuilt from the context each time they are asked
 * for. release does nothing, so the cached repository lives as long as the component.
 */
package app.multievent;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.Product;
import com.pritelor.multievent.view.list.MEGEventListFragment;

import app.core2.AppComponent;

import app.event.AppUpgradePredicate;
import app.event.EventApi;
import app.event.EventGroupFactory;
import event.EventGroupFactoryImpl;
import app.event.EventPredicate;
import app.event.EventSearchUseCase;
import app.event.EventSortFactory;
import event.EventSortFactoryImpl;
import app.event.EventUseCase;
import app.event.RecentEventApi;
import app.event.RecentEventUseCase;
import app.event.SearchEventApi;

import navigation.NavigatorImpl;

import presentation.DataSource;
import presentation.DataSourceImpl;
import presentation.ListPresenter;
import presentation.ListPresenterImpl;
import presentation.Navigator;

import repository.AppInfoSource;
import repository.EventRepository;
import repository.EventRepositoryImpl;

import app.res.StringRes;

import app.util.AndroidUtils;

import java.time.ZonedDateTime;

import java.util.Calendar;

/**
 * 멀티 이벤트 컴포넌트.
 */
public class MultiEventComponentImpl implements MultiEventComponent {
    /**
     * 컨텍스트
     */
    private Context context;

    /**
     * Null until the first getRepository call and never cleared afterwards, not even by release;
     * read and written under the lock on this.
     */
    private EventRepository repository;


    //--------------------------------------------------------------------------------------------------------------------------
    // 생성
    //--------------------------------------------------------------------------------------------------------------------------

    public MultiEventComponentImpl(Context appContext) {
        // Kept for the component's lifetime because getConfig, getStrings and the repository's
        // name lookup all read resources through it on each call.
        this.context = appContext;
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 행사
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public EventRepository getRepository() {
        // Locking on this makes concurrent first calls build only one repository; without it two
        // threads could each see null and create separate instances.
        synchronized(this) {
            if(repository == null) {
                // The repository gets its name from a string resource, a config created at this
                // moment, app info wrapped from the Product-level AppInfoProvider, and the
                // settings held by AppComponent.
                repository = new EventRepositoryImpl(context.getString(StringRes.eventRepositoryName), getConfig(), new AppInfoSource(Product.getInstance().getComponent(AppInfoProvider.class)), Product.getInstance().getComponent(AppComponent.class).getSettings());
            }
        }
        return repository;
    }

    @Override
    public EventGroupFactory getClock() {
        // Passes the ZonedDateTime::now method reference rather than a timestamp, so the current
        // time is read whenever the factory invokes it, not once here.
        return new EventGroupFactoryImpl(this.getStrings(), ZonedDateTime::now);
    }

    @Override
    public EventApi getViewModelFactory() {
        // A new use case on every call, holding this component as its source of collaborators.
        return new EventUseCase(this);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 설정
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public MultiEventConfig getConfig() {
        // A new config each call; it holds only the context, so creating it is cheap, and the
        // repository keeps the instance it received when it was first built.
        return new MultiEventConfig(context);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 리소스
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public MultiEventStrings getStrings() {
        // A fresh wrapper over the same context; it caches no strings, so each text is looked up
        // when asked for.
        return new MultiEventStrings(context);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 테마
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public MultiEventThemeResolver getThemeResolver() {
        // A stateless resolver; each of its methods takes its own Context argument.
        return new MultiEventThemeResolver();
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 리스트 화면
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public ListPresenter getListPresenter() {
        return new ListPresenterImpl(this);
    }

    @Override
    public Fragment getListFragment() {
        // A new fragment instance on every call, so a caller that needs the same fragment again
        // must keep its own reference.
        return new MEGEventListFragment();
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 정렬
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public EventSortFactory getDetailsPresenter() {
        return new EventSortFactoryImpl();
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 필터
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public EventPredicate getCatalogSource() {
        // The predicate is built with the version code read through AndroidUtils at the moment of
        // this call.
        return new AppUpgradePredicate(AndroidUtils.getVersionCode());
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 최근 행사
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public RecentEventApi getCalendarScheduler() {
        // Calendar.getInstance() captures the current time in the default time zone and locale at
        // this call, so each use case works from the moment it was requested.
        return new RecentEventUseCase(this, Calendar.getInstance());
    }

    @Override
    public Navigator getNavigator() {
        // The navigator also gets this component, like the presenter and the use cases.
        return new NavigatorImpl(this);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 검색
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public SearchEventApi getRouter() {
        return new EventSearchUseCase(this);
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 데이터 소스
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public DataSource getDataSource() {
        // The data source is given its own new strings wrapper rather than one shared with other
        // callers.
        return new DataSourceImpl(this.getStrings());
    }


    //--------------------------------------------------------------------------------------------------------------------------
    // 중지
    //--------------------------------------------------------------------------------------------------------------------------

    @Override
    public void release() {
    }
}
