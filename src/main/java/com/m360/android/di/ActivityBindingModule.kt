/*
 * Declares which activities and fragments dagger.android can inject. For each abstract method,
 * Dagger generates a subcomponent for the return type, built with the modules listed in its
 * annotation and bound to the scope annotation above it. The generated injector factories are
 * gathered into the map the parent component consults when an Android class asks to be injected,
 * so a class missing here cannot be injected this way. Modules listed for one entry are visible
 * only inside that entry's subcomponent.
 */
package com.m360.android.di

import com.m360.android.attachments.camera.di.CameraModule
import com.m360.android.attachments.camera.view.CameraFragment
import com.m360.android.forum.ui.forum.view.NewsFeedForumActivity
import com.m360.android.forum.ui.forum.view.PlayerForumActivity
import com.m360.android.media.ui.viewer.image.FullScreenImageViewerActivity
import com.m360.android.media.ui.viewer.pdf.di.PdfViewerModule
import com.m360.android.media.ui.viewer.pdf.view.PdfViewerActivity
import com.m360.android.navigation.course.di.CourseFragmentModule
import com.m360.android.navigation.course.view.CourseFragment
import com.m360.android.navigation.groups.detailed.di.GroupModule
import com.m360.android.navigation.groups.detailed.view.GroupActivity
import com.m360.android.navigation.groups.members.di.GroupMemberListModule
import com.m360.android.navigation.groups.members.view.GroupMemberListActivity
import com.m360.android.navigation.groups.mygroups.di.MyGroupsModule
import com.m360.android.navigation.groups.mygroups.view.MyGroupsActivity
import com.m360.android.navigation.home.HomeActivity
import com.m360.android.navigation.home.di.HomeModule
import com.m360.android.navigation.landing.view.LandingActivity
import com.m360.android.navigation.program.main.di.ProgramMainModule
import com.m360.android.navigation.program.main.view.ProgramActivity
import com.m360.android.navigation.program.members.di.ProgramMemberListModule
import com.m360.android.navigation.program.members.view.ProgramMemberListActivity
import com.m360.android.navigation.program.modules.di.ProgramModulesModule
import com.m360.android.navigation.program.modules.view.ProgramModulesActivity
import com.m360.android.navigation.user.list.di.UserListModule
import com.m360.android.navigation.user.list.view.UserListActivity
import com.m360.android.search.di.SearchNavigatorModule
import com.m360.android.util.di.ActivityContextModule
import com.m360.android.util.di.ActivityModule
import com.m360.android.util.di.ActivityScoped
import com.m360.android.util.di.FragmentManagerActivityModule
import com.m360.android.util.di.FragmentScoped
import com.m360.android.util.di.LifecycleBoundScopeModule
import com.m360.android.util.di.LifecycleOwnerActivityModule
import com.m360.android.validations.detail.LearnerCorrectionDetailActivity

import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * Abstract because Dagger reads only the method signatures and never creates an instance. The
 * injectors exist only in a component that includes this module.
 */
@Module
abstract class ActivityBindingModule {

    /**
     * With no modules listed, LandingActivity's subcomponent sees only the parent component's
     * bindings plus the activity instance itself.
     */
    @ActivityScoped
    @ContributesAndroidInjector
    abstract fun landingActivity(): LandingActivity

    /**
     * HomeActivity has the largest module set here. Removing one of these modules makes
     * compilation fail if HomeActivity's graph requests any binding that module provides.
     */
    @ActivityScoped
    @ContributesAndroidInjector(
        modules = [
            HomeModule::class,
            FragmentManagerActivityModule::class,
            SearchNavigatorModule::class,
            LifecycleBoundScopeModule::class,
            LifecycleOwnerActivityModule::class,
            ActivityModule::class
        ]
    )
    abstract fun homeActivity(): HomeActivity

    /**
     * CourseFragment's subcomponent is a child of whichever component installs this module, not of
     * HomeActivity's subcomponent. Bindings from HomeModule are therefore not visible to it.
     */
    @FragmentScoped
    @ContributesAndroidInjector(
        modules = [
            CourseFragmentModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun courseFragment(): CourseFragment

    @ActivityScoped
    @ContributesAndroidInjector(modules = [MyGroupsModule::class])
    abstract fun myGroupsActivity(): MyGroupsActivity

    /**
     * LifecycleBoundScopeModule is installed separately in every subcomponent that lists it, so
     * each activity or fragment resolves its own set of those bindings rather than sharing one.
     */
    @ActivityScoped
    @ContributesAndroidInjector(modules = [GroupModule::class, LifecycleBoundScopeModule::class])
    abstract fun groupActivity(): GroupActivity

    @ActivityScoped
    @ContributesAndroidInjector(modules = [ProgramMainModule::class, LifecycleBoundScopeModule::class])
    abstract fun programActivity(): ProgramActivity

    /**
     * Like the other entries without modules, this relies entirely on bindings reachable from
     * ancestor components.
     */
    @ActivityScoped
    @ContributesAndroidInjector
    abstract fun newsFeedForumActivity(): NewsFeedForumActivity

    @ActivityScoped
    @ContributesAndroidInjector
    abstract fun playerForumActivity(): PlayerForumActivity

    /**
     * The order of the modules array does not matter to Dagger. Every dependency of the returned
     * activity must come from these modules or from an ancestor component.
     */
    @ActivityScoped
    @ContributesAndroidInjector(
        modules = [
            LifecycleOwnerActivityModule::class,
            ActivityContextModule::class,
            LifecycleBoundScopeModule::class,
            ProgramModulesModule::class
        ]
    )
    abstract fun programCoursesActivity(): ProgramModulesActivity

    @ActivityScoped
    @ContributesAndroidInjector
    abstract fun fullScreenImageViewerActivity(): FullScreenImageViewerActivity

    @FragmentScoped
    @ContributesAndroidInjector(
        modules = [
            PdfViewerModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun pdfViewerActivity(): PdfViewerActivity

    /**
     * A fragment-scoped entry like CourseFragment's: CameraModule's bindings are confined to
     * CameraFragment's own subcomponent.
     */
    @FragmentScoped
    @ContributesAndroidInjector(
        modules = [
            CameraModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun cameraFragment(): CameraFragment

    /**
     * The three member-list entries below share one shape: a screen-specific module plus
     * LifecycleBoundScopeModule under activity scope.
     */
    @ActivityScoped
    @ContributesAndroidInjector(
        modules = [
            ProgramMemberListModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun programMemberListActivity(): ProgramMemberListActivity

    @ActivityScoped
    @ContributesAndroidInjector(
        modules = [
            UserListModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun userListActivity(): UserListActivity

    @ActivityScoped
    @ContributesAndroidInjector(
        modules = [
            GroupMemberListModule::class,
            LifecycleBoundScopeModule::class
        ]
    )
    abstract fun groupMemberListActivity(): GroupMemberListActivity

    /**
     * Injected only from ancestor bindings. Any new dependency of LearnerCorrectionDetailActivity
     * needs a module added here or a binding higher up.
     */
    @ActivityScoped
    @ContributesAndroidInjector
    abstract fun correctionDetailActivity(): LearnerCorrectionDetailActivity
}
