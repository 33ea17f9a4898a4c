package app.core

import android.app.Activity

/**
 * kind 0 and 1 call a method on payload and return Unit; any other kind returns the owner's
 * SavedStateHandlesVM, creating it if needed.
 */
class ViewModelCreator(
    @JvmField val kind: Int,
    @JvmField val payload: Any
) : Function0<Any> {

    override fun invoke(): Any = when (kind) {
        0 -> { (payload as androidx.activity.b).c(); Unit }
        1 -> { (payload as androidx.activity.b).b(); Unit }
        else -> {
            val owner = payload as ViewModelStoreOwner
            val list = ArrayList<ViewModelInitializer>()
            list.add(ViewModelInitializer())
            val initializers = list.toTypedArray()
            val store = owner.viewModelStore
            val extras: CreationExtras
            // Extras are filled only for owners with a default factory; the application and intent
            // extras are added only when non-null.
            if (owner is HasDefaultViewModelProviderFactory) {
                val activity: Activity = owner as androidx.activity.a
                extras = MutableCreationExtras(EmptyCreationExtras.INSTANCE)
                val application = activity.application
                val map = extras.map
                if (application != null) {
                    map.put(ViewModelKeys.APPLICATION_KEY, activity.application)
                }
                map.put(SAVED_STATE_REGISTRY_OWNER_KEY, activity)
                map.put(VIEW_MODEL_STORE_OWNER_KEY, activity)
                val args = activity.intent?.extras
                if (args != null) map.put(VIEW_MODEL_ARGS_KEY, args)
            } else {
                extras = EmptyCreationExtras.INSTANCE
            }
            val viewModels = store.map
            // An existing instance under this fixed key is reused; anything else stored there is
            // replaced.
            var viewModel = viewModels["androidx.lifecycle.internal.SavedStateHandlesVM"] as ViewModel?
            if (!SavedStateHandlesVM::class.java.isInstance(viewModel)) {
                val creationExtras = MutableCreationExtras(extras)
                creationExtras.map.put(ViewModelKeys.VIEW_MODEL_KEY, "androidx.lifecycle.internal.SavedStateHandlesVM")
                val created = try {
                    var found: ViewModel? = null
                    // The last initializer registered for the class wins.
                    for (entry in initializers) {
                        if (entry.clazz == SavedStateHandlesVM::class.java) {
                            found = entry.initializer.invoke(creationExtras) as? ViewModel
                        }
                    }
                    found ?: throw IllegalArgumentException(
                        "No initializer set for given class " + SavedStateHandlesVM::class.java.name
                    )
                } catch (e: AbstractMethodError) {
                    throw UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.")
                }
                viewModel = created
                // The displaced value is cleared so it releases its resources.
                val previous = viewModels.put("androidx.lifecycle.internal.SavedStateHandlesVM", created) as ViewModel?
                previous?.clear()
            }
            viewModel as SavedStateHandlesVM
        }
    }
}
