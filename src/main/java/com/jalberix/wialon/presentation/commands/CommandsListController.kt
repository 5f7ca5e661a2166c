/*
 * Shows the commands available for one or more units and lets the user send them. The unit ids
 * travel in the controller's args bundle, so the framework can rebuild the screen through the
 * Bundle constructor. When a new view state is created, the presenter loads the commands and
 * passes them back through updatedCommands, which fills the adapter. Tapping a row either starts
 * the command at once or, if it takes parameters, asks the presenter to open it. The presenter's
 * result then appears as a success or error alert.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

class CommandsListController(val unitId: LongArray): BaseViewStateController<CommandsListContract.ContractView, CommandsListContract.Presenter, CommandsListState>(),
    CommandsListContract.ContractView
{

    companion object {
        private val ARG_UNIT_ID = ".arg_unit_id"
    }

    // Both constructors pass through the primary one, so the ids are always written into args,
    // where the Bundle constructor can read them back.
    init {
        args.putLongArray(ARG_UNIT_ID, unitId)
    }

    // If the key is missing, the ids become an empty array rather than null.
    constructor(args: Bundle) : this(args.getLongArray(ARG_UNIT_ID) ?: longArrayOf())

    override fun createPresenter() = component.commandsListPresenter

    override fun createViewState() = CommandsListState()

    // Runs only when no earlier view state exists, so the commands are requested once for a fresh
    // screen.
    override fun onNewViewStateInstance() {
        val unitId = args.getLongArray(ARG_UNIT_ID) ?: longArrayOf()
        presenter.getCommands(unitId)
    }

    // Does nothing on restore, so no new request is made.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}

    // Created once per controller instance and reused each time onCreateView attaches a new
    // RecyclerView.
    private val commandsAdapter = CommandsAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // attachToRoot is false because the router adds the returned view to the container itself.
        return inflater.inflate(R.layout.controller_commands, container, false)!!
                .apply {
                    findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
                    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = LinearLayoutManager(context)
                    recyclerView.adapter = commandsAdapter
                }
    }

    override fun updatedCommands(commands: List<CommandItemModel>) {
        commandsAdapter.setData(commands)
    }

    fun showCommand(command: CommandItemModel) {
        presenter.showCommand(command.ids, command.name)
    }

    fun showNotSupportedDialog(notSupportedUnits: List<AppUnit>) {
        router.pushController(
                RouterTransaction.with(NotSupportedDialog(notSupportedUnits))
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
        )
    }


    // Adds each unit name after the localized prefix, with ", " between names but not after the
    // last one. For example, units "A" and "B" give prefix + "A, B", and one unit "A" gives prefix
    // + "A".
    private fun formatList(notAvailableFor: List<AppUnit>): String {
        var string = resources!!.getString(R.string.not_available_for)

        for (i in 0 until notAvailableFor.size) {
            string += notAvailableFor[i].name
            if (i < notAvailableFor.size - 1) {
                string += ", "
            }
        }

        return string
    }

    override fun showSuccessDialog() {
        val message = resources!!.getString(R.string.commands_sent_success)
        showMessageAlert(message)
    }

    override fun showErrorDialog() {
        val message = resources!!.getString(com.jalberix.wialon.R.string.commands_error_common)
        showErrorAlert(message)
    }

    // Keeps its own list, so the rows follow only what setData last passed in.
    inner class CommandsAdapter(): RecyclerView.Adapter<CommandsAdapter.ViewHolder>() {
        private val commands = ArrayList<CommandItemModel>()

        /**
         * Replaces the whole contents, and notifyDataSetChanged rebinds every visible row.
         */
        fun setData(commands: List<CommandItemModel>) {
            this.commands.clear()
            this.commands.addAll(commands)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(parent._inflate(R.layout.item_command))

        override fun getItemCount() = commands.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(commands[position])
        }

        /**
         * The click listener is set once per holder and reads the command field at click time, so
         * after recycling it acts on whichever command bind set last.
         */
        inner class ViewHolder(private val v: View): RecyclerView.ViewHolder(v) {

            lateinit var command: CommandItemModel

            init {
                v.setOnClickListener {
                    // Commands without parameters are sent directly with their stored params; the
                    // others go to showCommand so the user can enter parameters first.
                    if (!command.hasParams) {
                        presenter.startCommand(command.ids, command.name, command.params)
                    }
                    else {
                        showCommand(command)
                    }
                }
            }

            fun bind(command: CommandItemModel) {
                this.command = command

                // Warning views are shown for commands with unavailable units and hidden otherwise,
                // so a recycled row does not keep the warning from an earlier command.
                if (command.notAvailableFor.isNotEmpty()) {
                    v.findViewById<TextView>(R.id.notSupportedForTextView).text = formatList(command.notAvailableFor)
                    v.findViewById<TextView>(R.id.notSupportedForTextView).visible()
                    v.findViewById<AppCompatImageView>(R.id.notSupportedImageView).visible()
                    // The listener is set again on each bind so the dialog lists the units of the
                    // command now in this row.
                    v.findViewById<AppCompatImageView>(R.id.notSupportedImageView).apply {
                        setOnClickListener {
                            showNotSupportedDialog(command.notAvailableFor)
                        }
                    }
                }
                else {
                    v.findViewById<TextView>(R.id.notSupportedForTextView).invisible()
                    v.findViewById<AppCompatImageView>(R.id.notSupportedImageView).invisible()
                }

                v.findViewById<TextView>(R.id.commandTextView).text = command.name
                // The arrow appears only for commands with parameters, which matches the click
                // branch above that opens the command instead of sending it.
                if (!command.hasParams) {
                    v.findViewById<AppCompatImageView>(R.id.arrowImageView).invisible()
                }
                else {
                    v.findViewById<AppCompatImageView>(R.id.arrowImageView).visible()
                }
            }

        }
    }

}
