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
import com.m360.mobile.database.M360Database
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
import com.m360.mobile.util.LocaleRepository
import com.m360.mobile.workspace.data.PathWorkspaceDao
import com.m360.mobile.workspace.data.SessionWorkspaceDao
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * Koin module body that binds each DAO interface to its SqlDelight implementation and registers
 * the string column adapters. It is written as a plain Function1 over Module, so it can be passed
 * wherever a module definition lambda is expected.
 */
internal object DatabaseCommonModuleDefinition : Any(), Function1<Module, Unit> {
  override operator fun invoke(
    `$this$module`: Module,
  ) {
    // The M360Database binding comes from databaseFactory, so it must be registered in this same
    // module. Every DAO factory below resolves M360Database and would fail at resolution time
    // without it.
    databaseFactory(`$this$module`)
    with(`$this$module`) {
      // Every binding here is a factory, so each injection builds a new DAO instance. All of those
      // instances wrap whatever single M360Database the container hands out; none of them owns the
      // database or closes it.
      factory<AccountUserDao> {
        // The two nulls mean no qualifier and no parameters, so this resolves the one unqualified
        // M360Database binding.
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightAccountUserDao(database)
      }
    }
    with(`$this$module`) {
      factory<AchievementsDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightAchievementsDao(database)
      }
    }
    with(`$this$module`) {
      factory<AttemptDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightAttemptDao(database)
      }
    }
    with(`$this$module`) {
      // The interface and implementation names differ here. AttemptOptionsDao is bound to
      // SqlDelightOptionsDao, and a search by the interface name alone will not find the
      // implementation.
      factory<AttemptOptionsDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightOptionsDao(database)
      }
    }
    with(`$this$module`) {
      factory<AttachmentDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightAttachmentDao(database)
      }
    }
    with(`$this$module`) {
      factory<CompanyDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightCompanyDao(database)
      }
    }
    with(`$this$module`) {
      factory<BlockListDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightBlockListDao(database)
      }
    }
    with(`$this$module`) {
      factory<UserDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightUserDao(database)
      }
    }
    with(`$this$module`) {
      factory<SessionWorkspaceDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightSessionWorkspaceDao(database)
      }
    }
    with(`$this$module`) {
      factory<OfflineContentDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightOfflineContentDao(database)
      }
    }
    with(`$this$module`) {
      factory<SharedModeDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightSharedModeDao(database)
      }
    }
    with(`$this$module`) {
      factory<PathWorkspaceDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightPathWorkspaceDao(database)
      }
    }
    with(`$this$module`) {
      factory<PathDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightPathDao(database)
      }
    }
    // The course, sheet and question DAOs also need a LocaleRepository. Resolving any of these
    // three fails if no LocaleRepository is bound somewhere in the loaded modules.
    with(`$this$module`) {
      factory<CourseDao> {
        val database: M360Database = get(M360Database::class, null, null)
        val localeRepository: LocaleRepository = get(LocaleRepository::class, null, null)
        SqlDelightCourseDao(database, localeRepository)
      }
    }
    with(`$this$module`) {
      factory<SheetDao> {
        val database: M360Database = get(M360Database::class, null, null)
        val localeRepository: LocaleRepository = get(LocaleRepository::class, null, null)
        SqlDelightSheetDao(database, localeRepository)
      }
    }
    with(`$this$module`) {
      factory<QuestionDao> {
        val database: M360Database = get(M360Database::class, null, null)
        val localeRepository: LocaleRepository = get(LocaleRepository::class, null, null)
        SqlDelightQuestionDao(database, localeRepository)
      }
    }
    with(`$this$module`) {
      factory<CorrectionDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightCorrectionDao(database)
      }
    }
    with(`$this$module`) {
      factory<ProgramDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightProgramDao(database)
      }
    }
    with(`$this$module`) {
      factory<ClassroomDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightClassroomDao(database)
      }
    }
    with(`$this$module`) {
      factory<CertificateDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightCertificateDao(database)
      }
    }
    with(`$this$module`) {
      factory<GroupDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightGroupDao(database)
      }
    }
    with(`$this$module`) {
      factory<MediaDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightMediaDao(database)
      }
    }
    with(`$this$module`) {
      // RusticiDao is backed by SqlDelightRusticiCourseDao; this is another place where the
      // interface and implementation names do not match.
      factory<RusticiDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightRusticiCourseDao(database)
      }
    }
    with(`$this$module`) {
      factory<ScormAttemptDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightScormAttemptDao(database)
      }
    }
    with(`$this$module`) {
      factory<ScormAttemptTemplateDao> {
        val database: M360Database = get(M360Database::class, null, null)
        SqlDelightScormAttemptTemplateDao(database)
      }
    }
    // ID_SET and STRING_SET both bind ColumnAdapter<Set<String>, String>. Only the qualifier tells
    // them apart, so an injection site that omits the name cannot pick between them. The qualifier
    // must always be supplied when resolving these adapters.
    with(`$this$module`) {
      val qualifier: Qualifier = named(ColumnAdapterType.ID_SET)
      // The qualifier value is computed once, when the module is loaded. The factory itself is
      // invoked on every resolution and builds a new DbIdStringSetAdapter each time.
      factory<ColumnAdapter<Set<String>, String>>(qualifier) {
        DbIdStringSetAdapter()
      }
    }
    with(`$this$module`) {
      val qualifier: Qualifier = named(ColumnAdapterType.STRING_SET)
      factory<ColumnAdapter<Set<String>, String>>(qualifier) {
        DbStringSetAdapter()
      }
    }
    with(`$this$module`) {
      // This is the list variant of the set adapters. It is registered under its own type,
      // List<String>, so order and duplicates are not merged away by the binding itself.
      val qualifier: Qualifier = named(ColumnAdapterType.STRING_LIST)
      factory<ColumnAdapter<List<String>, String>>(qualifier) {
        DbStringListAdapter()
      }
    }
    with(`$this$module`) {
      // This adapter maps a Pair to a single String column. Any change to how it encodes the pair
      // must still be able to read values already stored by the existing encoding.
      val qualifier: Qualifier = named(ColumnAdapterType.STRING_PAIR)
      factory<ColumnAdapter<Pair<String, String>, String>>(qualifier) {
        DbStringPairAdapter()
      }
    }
  }
}
