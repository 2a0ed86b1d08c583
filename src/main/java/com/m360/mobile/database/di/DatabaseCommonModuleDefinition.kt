/*
 * Registers the storage-layer bindings into a Koin module. It first runs databaseFactory on the
 * module, then adds one factory per DAO interface that builds its SqlDelight-backed
 * implementation, then adds four qualified column adapters. Every binding is a factory, so Koin
 * builds a new object on each resolution instead of caching one. The get() calls inside each
 * lambda run only when that factory is invoked, so their dependencies must be resolvable then, not
 * when the module is assembled.
 */
package com.m360.mobile.database.di

import app.cash.sqldelight.ColumnAdapter
import com.m360.mobile.account.data.AccountUserDao
import com.m360.mobile.achievements.data.database.AchievementsDao
import com.m360.mobile.attachments.data.AttachmentDao
import com.m360.mobile.attempt.data.database.AttemptDao
import com.m360.mobile.attempt.data.database.AttemptOptionsDao
import com.m360.mobile.certificate.data.database.CertificateDao
import com.m360.mobile.classroom.data.database.ClassroomDao
import com.m360.mobile.company.data.CompanyDao
import com.m360.mobile.course.data.database.CorrectionDao
import com.m360.mobile.course.data.database.CourseDao
import com.m360.mobile.course.data.database.QuestionDao
import com.m360.mobile.course.data.database.SheetDao
import com.m360.mobile.database.account.SqlDelightAccountUserDao
import com.m360.mobile.database.achievements.SqlDelightAchievementsDao
import com.m360.mobile.database.attachment.SqlDelightAttachmentDao
import com.m360.mobile.database.attempt.SqlDelightAttemptDao
import com.m360.mobile.database.attempt.SqlDelightOptionsDao
import com.m360.mobile.database.blocklist.SqlDelightBlockListDao
import com.m360.mobile.database.certificate.SqlDelightCertificateDao
import com.m360.mobile.database.classroom.SqlDelightClassroomDao
import com.m360.mobile.database.company.SqlDelightCompanyDao
import com.m360.mobile.database.course.SqlDelightCorrectionDao
import com.m360.mobile.database.course.SqlDelightCourseDao
import com.m360.mobile.database.course.SqlDelightQuestionDao
import com.m360.mobile.database.course.SqlDelightSheetDao
import com.m360.mobile.database.group.SqlDelightGroupDao
import com.m360.mobile.database.media.SqlDelightMediaDao
import com.m360.mobile.database.offline.SqlDelightOfflineContentDao
import com.m360.mobile.database.offline.SqlDelightSharedModeDao
import com.m360.mobile.database.path.SqlDelightPathDao
import com.m360.mobile.database.program.SqlDelightProgramDao
import com.m360.mobile.database.rustici.SqlDelightRusticiCourseDao
import com.m360.mobile.database.scorm.SqlDelightScormAttemptDao
import com.m360.mobile.database.scorm.SqlDelightScormAttemptTemplateDao
import com.m360.mobile.database.user.SqlDelightUserDao
import com.m360.mobile.database.util.ColumnAdapterType
import com.m360.mobile.database.util.DbIdStringSetAdapter
import com.m360.mobile.database.util.DbStringListAdapter
import com.m360.mobile.database.util.DbStringPairAdapter
import com.m360.mobile.database.util.DbStringSetAdapter
import com.m360.mobile.database.workspace.SqlDelightPathWorkspaceDao
import com.m360.mobile.database.workspace.SqlDelightSessionWorkspaceDao
import com.m360.mobile.feed.data.BlockListDao
import com.m360.mobile.group.data.GroupDao
import com.m360.mobile.media.data.MediaDao
import com.m360.mobile.offline.data.database.OfflineContentDao
import com.m360.mobile.path.data.database.PathDao
import com.m360.mobile.program.data.database.ProgramDao
import com.m360.mobile.rustici.data.database.RusticiDao
import com.m360.mobile.scorm.data.ScormAttemptDao
import com.m360.mobile.scorm.data.ScormAttemptTemplateDao
import com.m360.mobile.sharedmode.data.database.SharedModeDao
import com.m360.mobile.user.data.UserDao
import com.m360.mobile.workspace.data.PathWorkspaceDao
import com.m360.mobile.workspace.data.SessionWorkspaceDao
import org.koin.core.module.Module
import org.koin.core.qualifier.named

/**
 * Implementing Function1<Module, Unit> lets this stateless object be passed wherever a (Module) ->
 * Unit is expected, or called directly as DatabaseCommonModuleDefinition(module).
 */
internal object DatabaseCommonModuleDefinition : Function1<Module, Unit> {
  override operator fun invoke(module: Module) {
    // Runs on the same module before the DAO bindings are declared. Lookup does not depend on this
    // order, because no get() below executes until its factory is resolved.
    databaseFactory(module)
    with(module) {
      // The binding is keyed by the interface type, so consumers request AccountUserDao and
      // receive a SqlDelightAccountUserDao. Each get() is typed by the constructor parameter it
      // fills. Every DAO factory below follows this pattern.
      factory<AccountUserDao> {
        SqlDelightAccountUserDao(get())
      }
      factory<AchievementsDao> {
        SqlDelightAchievementsDao(get())
      }
      factory<AttemptDao> {
        SqlDelightAttemptDao(get())
      }
      factory<AttemptOptionsDao> {
        SqlDelightOptionsDao(get())
      }
      factory<AttachmentDao> {
        SqlDelightAttachmentDao(get())
      }
      factory<CompanyDao> {
        SqlDelightCompanyDao(get())
      }
      factory<BlockListDao> {
        SqlDelightBlockListDao(get())
      }
      factory<UserDao> {
        SqlDelightUserDao(get())
      }
      factory<SessionWorkspaceDao> {
        SqlDelightSessionWorkspaceDao(get())
      }
      factory<OfflineContentDao> {
        SqlDelightOfflineContentDao(get())
      }
      factory<SharedModeDao> {
        SqlDelightSharedModeDao(get())
      }
      factory<PathWorkspaceDao> {
        SqlDelightPathWorkspaceDao(get())
      }
      factory<PathDao> {
        SqlDelightPathDao(get())
      }
      factory<CourseDao> {
        // The course, sheet and question implementations each take two constructor arguments. Each
        // get() is resolved independently from its own parameter type, so both types must be
        // available whenever one of these DAOs is requested.
        SqlDelightCourseDao(get(), get())
      }
      factory<SheetDao> {
        SqlDelightSheetDao(get(), get())
      }
      factory<QuestionDao> {
        SqlDelightQuestionDao(get(), get())
      }
      factory<CorrectionDao> {
        SqlDelightCorrectionDao(get())
      }
      factory<ProgramDao> {
        SqlDelightProgramDao(get())
      }
      factory<ClassroomDao> {
        SqlDelightClassroomDao(get())
      }
      factory<CertificateDao> {
        SqlDelightCertificateDao(get())
      }
      factory<GroupDao> {
        SqlDelightGroupDao(get())
      }
      factory<MediaDao> {
        SqlDelightMediaDao(get())
      }
      // RusticiDao is bound to SqlDelightRusticiCourseDao. Only the interface type is registered,
      // so a request for the implementation class itself finds no definition.
      factory<RusticiDao> {
        SqlDelightRusticiCourseDao(get())
      }
      factory<ScormAttemptDao> {
        SqlDelightScormAttemptDao(get())
      }
      factory<ScormAttemptTemplateDao> {
        SqlDelightScormAttemptTemplateDao(get())
      }
      // ID_SET and STRING_SET both bind ColumnAdapter<Set<String>, String>. Only the qualifier tells
      // them apart, so an injection site that omits the name cannot pick between them. The qualifier
      // must always be supplied when resolving these adapters.
      // The qualifier value is computed once, when the module is loaded. The factory itself is
      // invoked on every resolution and builds a new DbIdStringSetAdapter each time.
      factory<ColumnAdapter<Set<String>, String>>(named(ColumnAdapterType.ID_SET)) {
        DbIdStringSetAdapter()
      }
      factory<ColumnAdapter<Set<String>, String>>(named(ColumnAdapterType.STRING_SET)) {
        DbStringSetAdapter()
      }
      // The list and pair adapters have distinct generic types, unlike the two set adapters. They
      // are still registered under a qualifier, so an injection site must pass
      // named(ColumnAdapterType.STRING_LIST). A request without the qualifier does not match this
      // definition.
      factory<ColumnAdapter<List<String>, String>>(named(ColumnAdapterType.STRING_LIST)) {
        DbStringListAdapter()
      }
      // Binds the adapter that maps a Pair<String, String> to a single String column value. As
      // with the other adapters, every resolution creates a new DbStringPairAdapter.
      factory<ColumnAdapter<Pair<String, String>, String>>(named(ColumnAdapterType.STRING_PAIR)) {
        DbStringPairAdapter()
      }
    }
  }
}
