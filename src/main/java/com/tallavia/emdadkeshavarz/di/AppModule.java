/*
 * Dagger module that hands out the Application instance given to its constructor, as a singleton,
 * wherever an Application is injected.
 */
package com.tallavia.emdadkeshavarz.di;

import com.tallavia.emdadkeshavarz.Application;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class AppModule {
    Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @Provides @Singleton
    Application provideApplication(){
        return application;

    }
}
