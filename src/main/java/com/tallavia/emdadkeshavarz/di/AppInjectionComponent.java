/*
 * Builds the app's dependency graph and uses it to fill the fields of screens, adapters, views, a
 * service and network helpers. Three modules are supplied through the nested builder, and build()
 * refuses to run until all three are set. At construction, seven shared providers are wired: JSON
 * and HTTP pieces feed one Retrofit, and image display options feed one image loader. Each public
 * inject call then hands some of these objects to the target through its injector class. All
 * targets injected by one component share the same Retrofit, image loader and display options.
 */
package com.tallavia.emdadkeshavarz.di;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.DialogDetailedFilterDialog;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.DialogDetailedFilterDialogInjector;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsFragment;
import com.tallavia.emdadkeshavarz.Activities.AgriServices.StatisticsFragmentInjector;
import com.tallavia.emdadkeshavarz.Activities.CreateQuestionActivity;
import com.tallavia.emdadkeshavarz.Activities.CreateQuestionInjector;
import com.tallavia.emdadkeshavarz.Activities.CreateRequestActivity;
import com.tallavia.emdadkeshavarz.Activities.CreateRequestInjector;
import com.tallavia.emdadkeshavarz.Activities.EmdadMarket.ActivityShow;
import com.tallavia.emdadkeshavarz.Activities.EmdadMarket.ActivityShowMembersInjector;
import com.tallavia.emdadkeshavarz.Activities.LoginActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivity;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivity;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivity;
import com.tallavia.emdadkeshavarz.Activities.RegisterActivity;
import com.tallavia.emdadkeshavarz.Activities.ReplyQuestionActivity;
import com.tallavia.emdadkeshavarz.Activities.VideoSharingActivity;
import com.tallavia.emdadkeshavarz.Activities.MainActivityMembersInjector;
import com.tallavia.emdadkeshavarz.Activities.NewsDetailsActivityMembersInjector;
import com.tallavia.emdadkeshavarz.Activities.PhoneConferenceActivityMembersInjector;
import com.tallavia.emdadkeshavarz.Activities.RegisterActivityMembersInjector;
import com.tallavia.emdadkeshavarz.Activities.ReplyQuestionInjector;
import com.tallavia.emdadkeshavarz.Activities.VideoSharingInjector;
import com.tallavia.emdadkeshavarz.Activities.LoginInjector;
import com.tallavia.emdadkeshavarz.Activities.PaymentsActivity;
import com.tallavia.emdadkeshavarz.Activities.PaymentsActivityInjector;
import com.tallavia.emdadkeshavarz.Application;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.BaseSliderView;
import com.tallavia.emdadkeshavarz.CustomViews.SliderTypes.SliderMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.CallLogFragment;
import com.tallavia.emdadkeshavarz.Fragments.CallLogFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.EmdadMarketFragment;
import com.tallavia.emdadkeshavarz.Fragments.EmdadMarketFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragment;
import com.tallavia.emdadkeshavarz.Fragments.NewsFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.ProfileFragment;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragment;
import com.tallavia.emdadkeshavarz.Fragments.WeatherFragment;
import com.tallavia.emdadkeshavarz.Fragments.ProfileFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.QuestionFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Fragments.WeatherFragmentMembersInjector;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService;
import com.tallavia.emdadkeshavarz.Reciver.CallActivityService_MembersInjector;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapter;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter2;
import com.tallavia.emdadkeshavarz.adapter.CategoryAdapter_MembersInjector;
import com.tallavia.emdadkeshavarz.adapter.ExpertFeedAdapter;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapter;
import com.tallavia.emdadkeshavarz.adapter.FeedAdapterMembersInjector;
import com.tallavia.emdadkeshavarz.adapter.CallLogAdapterMembersInjector;
import com.tallavia.emdadkeshavarz.adapter.PlaceFeedAdapter;
import com.tallavia.emdadkeshavarz.adapter.PlaceFeedAdapterInjector;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapter;
import com.tallavia.emdadkeshavarz.adapter.QuestionFeedAdapterInjector;
import com.tallavia.emdadkeshavarz.adapter.ExpertFeedAdapterMembersInjector;
import com.tallavia.emdadkeshavarz.api.AdvertisementLoader;
import com.tallavia.emdadkeshavarz.api.AppInitializer;
import com.tallavia.emdadkeshavarz.api.CategoryLoader;
import com.tallavia.emdadkeshavarz.api.EmdadMessageSender;
import com.tallavia.emdadkeshavarz.api.FcmTokenUploader;
import com.tallavia.emdadkeshavarz.api.InqueryLoader;
import com.tallavia.emdadkeshavarz.api.LoginLoader;
import com.tallavia.emdadkeshavarz.api.LoginLoaderInjector;
import com.tallavia.emdadkeshavarz.api.PlaceListLoader;
import com.tallavia.emdadkeshavarz.api.PlaceRegistrationTask;
import com.tallavia.emdadkeshavarz.api.AdvertisementLoaderInjector;
import com.tallavia.emdadkeshavarz.api.ProfileRequest;
import com.tallavia.emdadkeshavarz.api.CallLogRequestMembersInjector;
import com.tallavia.emdadkeshavarz.api.UnitReportLoader;
import com.tallavia.emdadkeshavarz.api.UnitTypeLoader;
import com.tallavia.emdadkeshavarz.api.VerificationLoader;
import com.tallavia.emdadkeshavarz.api.VerificationLoaderInjector;
import com.tallavia.emdadkeshavarz.api.FcmTokenUploaderMembersInjector;
import com.tallavia.emdadkeshavarz.api.PlaceRegistrationMembersInjector;
import com.tallavia.emdadkeshavarz.api.PlaceListMembersInjector;
import com.tallavia.emdadkeshavarz.api.EmdadMessageMembersInjector;
import com.tallavia.emdadkeshavarz.api.UnitReportMembersInjector;
import com.tallavia.emdadkeshavarz.api.AppInitializerInjector;
import com.tallavia.emdadkeshavarz.api.CategoryLoaderInjector;
import com.tallavia.emdadkeshavarz.api.ProvinceLoader;
import com.tallavia.emdadkeshavarz.api.ProvinceLoaderInjector;
import com.tallavia.emdadkeshavarz.api.UnitTypeLoaderInjector;
import com.tallavia.emdadkeshavarz.api.InqueryLoaderInjector;
import com.tallavia.emdadkeshavarz.api.WeatherLoader;
import com.tallavia.emdadkeshavarz.api.WeatherLoaderInjector;
import com.tallavia.emdadkeshavarz.api.PlaceDetailsRequest;
import com.tallavia.emdadkeshavarz.api.PlaceDetailsInjector;
import com.tallavia.emdadkeshavarz.api.ProfileInjector;
import com.tallavia.emdadkeshavarz.api.AgriAssignmentRequest;
import com.tallavia.emdadkeshavarz.api.AgriAssignmentInjector;
import com.tallavia.emdadkeshavarz.api.CallLogRequest;
import com.tallavia.emdadkeshavarz.product.ProductInfoLoader;
import com.tallavia.emdadkeshavarz.product.ProductInfoLoader_MembersInjector;
import com.tallavia.emdadkeshavarz.product.ProductListLoader;
import com.tallavia.emdadkeshavarz.product.ProductListLoader_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Implements every inject overload of InjectionComponent. It can only be created through
 * Builder.build(), because the constructor is private.
 */
public final class AppInjectionComponent implements InjectionComponent {
  /**
   * The HTTP cache binding. It is built from the service module and the application provider, and
   * it is read only by the OkHttp client factory.
   */
  private Provider<Cache> cacheProvider;

  /**
   * Built from the app module. Within this class, its only consumer is the cache factory.
   */
  private Provider<Application> applicationProvider;

  /**
   * Image display options shared by the image loader factory and by every target that receives
   * display options directly.
   */
  private Provider<DisplayImageOptions> displayImageOptionsProvider;

  /**
   * The shared image loader. It is built from the storage module and the display options provider.
   */
  private Provider<ImageLoader> imageLoaderProvider;

  /**
   * The Gson binding. Within this class, its only consumer is the Retrofit factory.
   */
  private Provider<com.google.gson.Gson> gsonProvider;

  /**
   * The OkHttp client built on top of the cache provider. Within this class, its only consumer is
   * the Retrofit factory.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  /**
   * The Retrofit instance used by most targets. It is the end of the gson, cache, client and
   * Retrofit chain.
   */
  private Provider<Retrofit> retrofitProvider;

  /**
   * Reads the three modules from the builder once and does not keep the builder. Setter calls made
   * on the builder after build() therefore do not change an existing component.
   */
  private AppInjectionComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * This is the only way to obtain a Builder, because its constructor is private.
   */
  public static Builder builder() {
    return new Builder();
  }

  // Every binding is wrapped so that it is created once and then reused.
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // It has no provider dependencies, so it can come first. It must exist before retrofitProvider
    // is created.
    this.gsonProvider = DoubleCheck.provider(GsonFactory.create(builder.serviceModule));

    // This must be assigned before cacheProvider. Otherwise the cache factory would receive a null
    // provider.
    this.applicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    // Depends on applicationProvider, which is assigned above. okHttpClientProvider depends on
    // this one in turn, which fixes their order.
    this.cacheProvider =
        DoubleCheck.provider(CacheFactory.create(builder.serviceModule, applicationProvider));

    // Passes the cache provider itself, not a Cache, so the factory decides when the cache is
    // read.
    this.okHttpClientProvider =
        DoubleCheck.provider(OkHttpClientFactory.create(builder.serviceModule, cacheProvider));

    // Created last of the network bindings because it needs both gsonProvider and
    // okHttpClientProvider already set. The full chain is: Retrofit needs Gson and OkHttp, OkHttp
    // needs Cache, and Cache needs Application.
    this.retrofitProvider =
        DoubleCheck.provider(
            RetrofitFactory.create(
                builder.serviceModule, gsonProvider, okHttpClientProvider));

    // Uses the storage module rather than the service module, so the image bindings are
    // independent of the network chain.
    this.displayImageOptionsProvider =
        DoubleCheck.provider(DisplayImageOptionsFactory.create(builder.storageModule));

    // This must follow displayImageOptionsProvider, which the factory receives. Classes below that
    // get both bindings get the display options from the same provider passed to this factory.
    this.imageLoaderProvider =
        DoubleCheck.provider(
            ImageLoaderFactory.create(builder.storageModule, displayImageOptionsProvider));
  }

  /**
   * Each private inject helper like this one calls get() on the providers it needs and passes the
   * results to the target's injector. It then returns the same instance it was given, and the
   * public inject methods ignore that return value.
   */
  private DialogDetailedFilterDialog injectDialogDetailedFilterDialog(
      DialogDetailedFilterDialog instance) {
    // With DoubleCheck, the first get() anywhere in this component creates the Retrofit object.
    // Later calls, from any helper, return that same object.
    DialogDetailedFilterDialogInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Receives only Retrofit. A target that also loads images must be given the image loader in its
   * helper.
   */
  private StatisticsFragment injectStatisticsFragment(StatisticsFragment instance) {
    StatisticsFragmentInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Gets the image loader but no display options. Any options this activity uses would not come
   * from displayImageOptionsProvider.
   */
  private CreateQuestionActivity injectCreateQuestionActivity(CreateQuestionActivity instance) {
    CreateQuestionInjector.injectRetrofit(instance, retrofitProvider.get());
    CreateQuestionInjector.injectImageLoader(instance, imageLoaderProvider.get());
    return instance;
  }

  /**
   * Receives the same pair of bindings as the question screen: Retrofit and the image loader,
   * without display options.
   */
  private CreateRequestActivity injectCreateRequestActivity(CreateRequestActivity instance) {
    CreateRequestInjector.injectRetrofit(instance, retrofitProvider.get());
    CreateRequestInjector.injectImageLoader(instance, imageLoaderProvider.get());
    return instance;
  }

  private ActivityShow injectActivityShow(ActivityShow instance) {
    ActivityShowMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    // Injectors name this member differently (DisplayOptions, Config, Configuration,
    // ImageOptions). All of them receive the object from displayImageOptionsProvider.
    ActivityShowMembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied. Any image loading here would need its own binding added to this
   * helper.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * One of the targets that receives all three shared bindings. Its display options go through
   * injectConfig.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivityMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    MainActivityMembersInjector.injectConfig(instance, displayImageOptionsProvider.get());
    MainActivityMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Same three bindings as MainActivity, but Retrofit is passed first. The order does not matter,
   * because each get() returns the component's single instance.
   */
  private NewsDetailsActivity injectNewsDetailsActivity(NewsDetailsActivity instance) {
    NewsDetailsActivityMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    NewsDetailsActivityMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    NewsDetailsActivityMembersInjector.injectConfig(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied. The call is split across two lines but behaves like the others.
   */
  private PhoneConferenceActivity injectPhoneConferenceActivity(PhoneConferenceActivity instance) {
    PhoneConferenceActivityMembersInjector
        .injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private RegisterActivity injectRegisterActivity(RegisterActivity instance) {
    RegisterActivityMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Its display options arrive through injectImageOptions. This is the same object MainActivity
   * receives through injectConfig.
   */
  private ReplyQuestionActivity injectReplyQuestionActivity(ReplyQuestionActivity instance) {
    ReplyQuestionInjector.injectRetrofit(instance, retrofitProvider.get());
    ReplyQuestionInjector.injectImageLoader(instance, imageLoaderProvider.get());
    ReplyQuestionInjector.injectImageOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Receives Retrofit and the image loader, without display options.
   */
  private VideoSharingActivity injectVideoSharingActivity(VideoSharingActivity instance) {
    VideoSharingInjector.injectRetrofit(instance, retrofitProvider.get());
    VideoSharingInjector.injectImageLoader(instance, imageLoaderProvider.get());
    return instance;
  }

  /**
   * A custom view. It is injected through SliderMembersInjector, whose name does not match the
   * view class.
   */
  private BaseSliderView injectBaseSliderView(BaseSliderView instance) {
    SliderMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    SliderMembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private CallLogFragment injectCallLogFragment(CallLogFragment instance) {
    CallLogFragmentMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Gets image bindings only, with no Retrofit. Any network access would need Retrofit added here.
   */
  private EmdadMarketFragment injectEmdadMarketFragment(EmdadMarketFragment instance) {
    EmdadMarketFragmentMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    EmdadMarketFragmentMembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private NewsFragment injectNewsFragment(NewsFragment instance) {
    NewsFragmentMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private ProfileFragment injectProfileFragment(ProfileFragment instance) {
    ProfileFragmentMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private QuestionFragment injectQuestionFragment(QuestionFragment instance) {
    QuestionFragmentMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private WeatherFragment injectWeatherFragment(WeatherFragment instance) {
    WeatherFragmentMembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * A service type. It is injected like the adapters below, with the image loader and display
   * options and no Retrofit.
   */
  private CallActivityService injectCallActivityService(CallActivityService instance) {
    CallActivityService_MembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    CallActivityService_MembersInjector.injectImageOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * This adapter and the five after it each receive only the image loader and display options. The
   * setter names differ between injectDisplayOptions and injectImageOptions.
   */
  private CallLogAdapter injectCallLogAdapter(CallLogAdapter instance) {
    CallLogAdapterMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    CallLogAdapterMembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  private CategoryAdapter injectCategoryAdapter(CategoryAdapter instance) {
    CategoryAdapter_MembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    CategoryAdapter_MembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Its options go through injectImageOptions.
   */
  private PlaceFeedAdapter injectPlaceFeedAdapter(PlaceFeedAdapter instance) {
    PlaceFeedAdapterInjector.injectImageLoader(instance, imageLoaderProvider.get());
    PlaceFeedAdapterInjector.injectImageOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Its options go through injectImageOptions.
   */
  private QuestionFeedAdapter injectQuestionFeedAdapter(QuestionFeedAdapter instance) {
    QuestionFeedAdapterInjector.injectImageLoader(instance, imageLoaderProvider.get());
    QuestionFeedAdapterInjector.injectImageOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Its options go through injectDisplayOptions.
   */
  private FeedAdapter injectFeedAdapter(FeedAdapter instance) {
    FeedAdapterMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    FeedAdapterMembersInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * The injector is written with its fully qualified name because it is not in the import list.
   */
  private CategoryAdapter2 injectCategoryAdapter2(CategoryAdapter2 instance) {
    com.tallavia.emdadkeshavarz.adapter.CategoryAdapter2MembersInjector
        .injectImageLoader(instance, imageLoaderProvider.get());
    com.tallavia.emdadkeshavarz.adapter.CategoryAdapter2MembersInjector
        .injectDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Its options go through injectImageOptions.
   */
  private ExpertFeedAdapter injectExpertFeedAdapter(ExpertFeedAdapter instance) {
    ExpertFeedAdapterMembersInjector.injectImageLoader(instance, imageLoaderProvider.get());
    ExpertFeedAdapterMembersInjector.injectImageOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * This and the product list helper are the only product-package targets. Both receive only
   * Retrofit.
   */
  private ProductInfoLoader injectProductInfoLoader(ProductInfoLoader instance) {
    ProductInfoLoader_MembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private ProductListLoader injectProductListLoader(ProductListLoader instance) {
    ProductListLoader_MembersInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private AdvertisementLoader injectAdvertisementLoader(AdvertisementLoader instance) {
    AdvertisementLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * This injector and the next four name their method setRetrofit instead of injectRetrofit. The
   * effect is the same: one Retrofit object is passed in.
   */
  private FcmTokenUploader injectFcmTokenUploader(FcmTokenUploader instance) {
    FcmTokenUploaderMembersInjector.setRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied, through setRetrofit.
   */
  private PlaceRegistrationTask injectPlaceRegistrationTask(PlaceRegistrationTask instance) {
    PlaceRegistrationMembersInjector.setRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied, through setRetrofit.
   */
  private PlaceListLoader injectPlaceListLoader(PlaceListLoader instance) {
    PlaceListMembersInjector.setRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied, through setRetrofit.
   */
  private EmdadMessageSender injectEmdadMessageSender(EmdadMessageSender instance) {
    EmdadMessageMembersInjector.setRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied, through setRetrofit.
   */
  private UnitReportLoader injectUnitReportLoader(UnitReportLoader instance) {
    UnitReportMembersInjector.setRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private AppInitializer injectAppInitializer(AppInitializer instance) {
    AppInitializerInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private CategoryLoader injectCategoryLoader(CategoryLoader instance) {
    CategoryLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private ProvinceLoader injectProvinceLoader(ProvinceLoader instance) {
    ProvinceLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private UnitTypeLoader injectUnitTypeLoader(UnitTypeLoader instance) {
    UnitTypeLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private InqueryLoader injectInqueryLoader(InqueryLoader instance) {
    InqueryLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private LoginLoader injectLoginLoader(LoginLoader instance) {
    LoginLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private VerificationLoader injectVerificationLoader(VerificationLoader instance) {
    VerificationLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Also in the api package, and also given all three bindings. Here the image loader and display
   * options are passed before Retrofit.
   */
  private WeatherLoader injectWeatherLoader(WeatherLoader instance) {
    WeatherLoaderInjector.injectImageLoader(instance, imageLoaderProvider.get());
    WeatherLoaderInjector.injectDisplayOptions(instance, displayImageOptionsProvider.get());
    WeatherLoaderInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private PlaceDetailsRequest injectPlaceDetailsRequest(PlaceDetailsRequest instance) {
    PlaceDetailsInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private ProfileRequest injectProfileRequest(ProfileRequest instance) {
    ProfileInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * Only Retrofit is supplied.
   */
  private AgriAssignmentRequest injectAgriAssignmentRequest(AgriAssignmentRequest instance) {
    AgriAssignmentInjector.injectRetrofit(instance, retrofitProvider.get());
    return instance;
  }

  /**
   * All three bindings go through CallLogRequestMembersInjector. The other api-package helpers set
   * Retrofit alone.
   */
  private CallLogRequest injectCallLogRequest(CallLogRequest instance) {
    // It uses the setX naming for all three setters, unlike the injectX names used in most
    // helpers.
    CallLogRequestMembersInjector.setRetrofit(instance, retrofitProvider.get());
    CallLogRequestMembersInjector.setImageLoader(instance, imageLoaderProvider.get());
    CallLogRequestMembersInjector.setDisplayOptions(instance, displayImageOptionsProvider.get());
    return instance;
  }

  /**
   * Each public overload picks its helper by the argument's static type. Passing a subclass
   * reference typed as its parent class selects the parent's overload and fills only the parent's
   * bindings.
   */
  @Override
  public void inject(DialogDetailedFilterDialog dialogDetailedFilterDialog) {
    injectDialogDetailedFilterDialog(dialogDetailedFilterDialog);
  }

  @Override
  public void inject(StatisticsFragment statisticsFragment) {
    injectStatisticsFragment(statisticsFragment);
  }

  @Override
  public void inject(CreateQuestionActivity createQuestionActivity) {
    injectCreateQuestionActivity(createQuestionActivity);
  }

  @Override
  public void inject(CreateRequestActivity createRequestActivity) {
    injectCreateRequestActivity(createRequestActivity);
  }

  @Override
  public void inject(ActivityShow activityShow) {
    injectActivityShow(activityShow);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    injectLoginActivity(loginActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  @Override
  public void inject(NewsDetailsActivity newsDetailsActivity) {
    injectNewsDetailsActivity(newsDetailsActivity);
  }

  @Override
  public void inject(PhoneConferenceActivity phoneConferenceActivity) {
    injectPhoneConferenceActivity(phoneConferenceActivity);
  }

  @Override
  public void inject(RegisterActivity registerActivity) {
    injectRegisterActivity(registerActivity);
  }

  @Override
  public void inject(ReplyQuestionActivity replyQuestionActivity) {
    injectReplyQuestionActivity(replyQuestionActivity);
  }

  @Override
  public void inject(VideoSharingActivity videoSharingActivity) {
    injectVideoSharingActivity(videoSharingActivity);
  }

  /**
   * Declared for BaseSliderView, so slider subclasses are injected through this overload.
   */
  @Override
  public void inject(BaseSliderView baseSliderView) {
    injectBaseSliderView(baseSliderView);
  }

  @Override
  public void inject(CallLogFragment callLogFragment) {
    injectCallLogFragment(callLogFragment);
  }

  @Override
  public void inject(EmdadMarketFragment emdadMarketFragment) {
    injectEmdadMarketFragment(emdadMarketFragment);
  }

  @Override
  public void inject(NewsFragment newsFragment) {
    injectNewsFragment(newsFragment);
  }

  @Override
  public void inject(ProfileFragment profileFragment) {
    injectProfileFragment(profileFragment);
  }

  @Override
  public void inject(QuestionFragment questionFragment) {
    injectQuestionFragment(questionFragment);
  }

  @Override
  public void inject(WeatherFragment weatherFragment) {
    injectWeatherFragment(weatherFragment);
  }

  /**
   * Callers pass the running service object. Only its image loader and display options are filled.
   */
  @Override
  public void inject(CallActivityService callActivityService) {
    injectCallActivityService(callActivityService);
  }

  @Override
  public void inject(CallLogAdapter callLogAdapter) {
    injectCallLogAdapter(callLogAdapter);
  }

  @Override
  public void inject(CategoryAdapter categoryAdapter) {
    injectCategoryAdapter(categoryAdapter);
  }

  @Override
  public void inject(PlaceFeedAdapter placeFeedAdapter) {
    injectPlaceFeedAdapter(placeFeedAdapter);
  }

  @Override
  public void inject(QuestionFeedAdapter questionFeedAdapter) {
    injectQuestionFeedAdapter(questionFeedAdapter);
  }

  @Override
  public void inject(FeedAdapter feedAdapter) {
    injectFeedAdapter(feedAdapter);
  }

  @Override
  public void inject(CategoryAdapter2 categoryAdapter2) {
    injectCategoryAdapter2(categoryAdapter2);
  }

  @Override
  public void inject(ExpertFeedAdapter expertFeedAdapter) {
    injectExpertFeedAdapter(expertFeedAdapter);
  }

  @Override
  public void inject(ProductInfoLoader productInfoLoader) {
    injectProductInfoLoader(productInfoLoader);
  }

  @Override
  public void inject(ProductListLoader productListLoader) {
    injectProductListLoader(productListLoader);
  }

  @Override
  public void inject(AdvertisementLoader advertisementLoader) {
    injectAdvertisementLoader(advertisementLoader);
  }

  @Override
  public void inject(FcmTokenUploader fcmTokenUploader) {
    injectFcmTokenUploader(fcmTokenUploader);
  }

  @Override
  public void inject(PlaceRegistrationTask placeRegistrationTask) {
    injectPlaceRegistrationTask(placeRegistrationTask);
  }

  @Override
  public void inject(PlaceListLoader placeListLoader) {
    injectPlaceListLoader(placeListLoader);
  }

  @Override
  public void inject(EmdadMessageSender emdadMessageSender) {
    injectEmdadMessageSender(emdadMessageSender);
  }

  @Override
  public void inject(UnitReportLoader unitReportLoader) {
    injectUnitReportLoader(unitReportLoader);
  }

  @Override
  public void inject(AppInitializer appInitializer) {
    injectAppInitializer(appInitializer);
  }

  @Override
  public void inject(CategoryLoader categoryLoader) {
    injectCategoryLoader(categoryLoader);
  }

  @Override
  public void inject(ProvinceLoader provinceLoader) {
    injectProvinceLoader(provinceLoader);
  }

  @Override
  public void inject(UnitTypeLoader unitTypeLoader) {
    injectUnitTypeLoader(unitTypeLoader);
  }

  @Override
  public void inject(InqueryLoader inqueryLoader) {
    injectInqueryLoader(inqueryLoader);
  }

  @Override
  public void inject(LoginLoader loginLoader) {
    injectLoginLoader(loginLoader);
  }

  @Override
  public void inject(VerificationLoader verificationLoader) {
    injectVerificationLoader(verificationLoader);
  }

  @Override
  public void inject(WeatherLoader weatherLoader) {
    injectWeatherLoader(weatherLoader);
  }

  @Override
  public void inject(PlaceDetailsRequest placeDetailsRequest) {
    injectPlaceDetailsRequest(placeDetailsRequest);
  }

  @Override
  public void inject(ProfileRequest profileRequest) {
    injectProfileRequest(profileRequest);
  }

  @Override
  public void inject(AgriAssignmentRequest agriAssignmentRequest) {
    injectAgriAssignmentRequest(agriAssignmentRequest);
  }

  @Override
  public void inject(CallLogRequest callLogRequest) {
    injectCallLogRequest(callLogRequest);
  }

  /**
   * Unlike the other overloads, this one has no private helper and calls the injector directly.
   * Only Retrofit is supplied.
   */
  @Override
  public void inject(PaymentsActivity paymentsActivity) {
    PaymentsActivityInjector.injectRetrofit(paymentsActivity, retrofitProvider.get());
  }

  /**
   * Collects the three modules. A setter may be called again to replace a module before build(),
   * and the last value wins.
   */
  public static final class Builder {
    /**
     * Each field stays null until its setter runs. build() checks all three for null.
     */
    private ServiceModule serviceModule;

    private AppModule appModule;

    private StorageModule storageModule;

    /**
     * Private, so a Builder can only be obtained through AppInjectionComponent.builder().
     */
    private Builder() {
    }

    /**
     * checkNotNull throws NullPointerException for a null argument, so a null module is rejected
     * here and never reaches build(). Returns this so calls can be chained.
     */
    public Builder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Supplies the module used for both image bindings. It rejects null the same way.
     */
    public Builder setStorageModule(StorageModule storageModule) {
      this.storageModule = Preconditions.checkNotNull(storageModule);
      return this;
    }

    /**
     * Supplies the module used by gson, cache, client and Retrofit. It rejects null the same way.
     */
    public Builder setServiceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    /**
     * The return type is the interface, so callers see only the inject overloads and not the
     * private helpers.
     */
    public InjectionComponent build() {
      // The checks run in this order, so when several modules are missing only serviceModule is
      // named. After supplying it, the next build() reports appModule, then storageModule. The
      // message uses the canonical class name, for example
      // "com.tallavia.emdadkeshavarz.di.ServiceModule must be set".
      if (serviceModule == null) {
        throw new IllegalStateException(ServiceModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (storageModule == null) {
        throw new IllegalStateException(StorageModule.class.getCanonicalName() + " must be set");
      }
      // Each call makes a new component with its own DoubleCheck providers. For example, calling
      // build() twice gives two components that each create their own Retrofit on first use, so
      // targets injected by different components do not share it.
      return new AppInjectionComponent(this);
    }
  }
}
