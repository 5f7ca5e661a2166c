/*
 * Builds UpdateUnitName interactors around an ItemRepository: the provider is held in a final
 * field and resolved only when get() runs, and each call passes the result to newInstance for a
 * new instance.
 */
package com.jalberix.wialon.domain.interactor.item;

import com.jalberix.wialon.domain.repository.ItemRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateUnitName_Factory implements Factory<UpdateUnitName> {
  private final Provider<ItemRepository> repositoryProvider;

  public UpdateUnitName_Factory(Provider<ItemRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public UpdateUnitName get() {
    return newInstance(repositoryProvider.get());
  }

  public static UpdateUnitName_Factory create(Provider<ItemRepository> repositoryProvider) {
    return new UpdateUnitName_Factory(repositoryProvider);
  }

  public static UpdateUnitName newInstance(ItemRepository repository) {
    // Can be called directly when an ItemRepository is already at hand, skipping the provider
    // entirely.
    return new UpdateUnitName(repository);
  }
}
