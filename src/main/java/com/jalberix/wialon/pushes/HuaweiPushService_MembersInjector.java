package com.jalberix.wialon.pushes;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets the @Inject fields of {@link HuaweiPushService} from providers; each injectMembers call asks the providers again.
 */
public final class HuaweiPushService_MembersInjector implements MembersInjector<HuaweiPushService> {
  private final Provider<HPushPresenter> pushPresenterProvider;

  public HuaweiPushService_MembersInjector(Provider<HPushPresenter> pushPresenterProvider) {
    this.pushPresenterProvider = pushPresenterProvider;
  }

  public static MembersInjector<HuaweiPushService> create(Provider<HPushPresenter> pushPresenterProvider) {
    return new HuaweiPushService_MembersInjector(pushPresenterProvider);
  }

  @Override
  public void injectMembers(HuaweiPushService instance) {
    injectPushPresenter(instance, pushPresenterProvider.get());
  }

  public static void injectPushPresenter(HuaweiPushService instance, HPushPresenter pushPresenter) {
    instance.pushPresenter = pushPresenter;
  }
}
