/*
 * Shows a printer's maintenance counters as a list and lets the user clear the user-type counters.
 * onCreate builds the adapter and calls loadCounter, which reads the counters through
 * MaintenanceCounterManager. On success, updateView rebuilds the list as two groups of three rows,
 * each under a separator, and only the user group gets a Clear button. A Clear tap stores the
 * row's counter in selectedCounter and opens a confirm dialog, and onDialogResult then asks the
 * manager to clear it and reloads on success. Read and clear failures open retry dialogs whose
 * answers also come back through onDialogResult, told apart by dialog ID.
 */
package com.starmicronics.mcprintutility.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.starmicronics.mcprintutility.R
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.Counter
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.CounterType
import com.starmicronics.mcprintutility.communication.PrintSettingInfo
import com.starmicronics.mcprintutility.communication.PrinterInfo
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment
import com.starmicronics.mcprintutility.fragment.common.BaseListFragment
import com.starmicronics.mcprintutility.fragment.common.ExtendException
import com.starmicronics.mcprintutility.fragment.common.ItemList
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.ListItem
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter.TextInfo
import com.starmicronics.mcprintutility.model.MaintenanceCounterManager
import java.text.NumberFormat

/**
 * 保守カウンタ
 */
class MaintenanceCounterFragment : BaseListFragment(),
	AlertDialogFragment.DialogResultListener {

	/** 保守カウンタ管理 */
	private val manager = MaintenanceCounterManager()

	/** リストアダプター */
	private lateinit var customAdapter: MaintenanceCounterAdapter

	/** 選択したカウンタ(消去用) */
	private var selectedCounter: Counter? = null

	/** 単位換算値 */
	private val value2Unit: Map<Counter, Long> = mapOf(
		Counter.HeadEnergy to 8000L,
		Counter.LFMotorTravel to 32L,
		Counter.CutterDrive to 1L
	)

	/** 値取得 */
	private fun getCounterValue(type: CounterType, counter: Counter): String {
		// updateView, the only caller, runs inside the loadSettings completion callback, so the
		// value read here comes after a successful load.
		val value = manager.readCounter(type, counter)
		// Counters missing from value2Unit are shown unscaled. For example, a HeadEnergy value of
		// 16000 with divisor 8000 is shown as 2, and an LFMotorTravel value of 96 with divisor 32
		// is shown as 3.
		val divisor = value2Unit[counter] ?: 1L
		// Formatted with the default locale's digit grouping, so 1234567 appears as 1,234,567 in
		// an English locale.
		return NumberFormat.getNumberInstance().format(value / divisor)
	}

	/** 項目追加 */
	private fun addItem(
		counterTypeText: String,
		unit: String,
		counterValue: String,
		counter: Counter,
		isButtonRow: Boolean
	) {
		// 一覧項目オブジェクト
		val list = ArrayList<ListItem>()

		// テキスト
		val textList = ArrayList<TextInfo>()
		// Each text is paired with the ID of the view in the row layout that displays it.
		textList.add(TextInfo(counterTypeText, R.id.mcCounterTypeText))
		textList.add(TextInfo(counterValue, R.id.mcCounterValueText))
		textList.add(TextInfo(unit, R.id.mcCounterUnit))

		// ボタン
		val buttonList = ArrayList<ButtonInfo>()

		// ボタンイベントリスナ
		val listener: View.OnClickListener = object : View.OnClickListener {
			// A listener is built for every row but is only attached when isButtonRow is true, in
			// which case getView sets it on that row's Clear button.
			override fun onClick(view: View?) {
				// ダブルタップ処理済み終了
				if (isDoubleTap) {
					return
				}

				// 消去ボタン押下処理
				if (view != null) {
					// The tag is always the row's Counter, set in getView. It is kept in
					// selectedCounter so onDialogResult knows which counter to clear.
					selectedCounter = view.tag as Counter
					// The dialog ID is the clear-confirmation tag, which sends the Yes/No answer
					// to the clear branch of onDialogResult.
					val dialog = AlertDialogFragment.factory.create(
						activity,
						R.string.MaintenanceCounterDialogClearTag
					)
					dialog.setMessage(getString(R.string.DialogClearMessage))
					dialog.setPositiveButtonText(getString(R.string.Common_Yes))
					dialog.setNegativeButtonText(getString(R.string.Common_No))
					// Nothing is cleared here; the answer is handled in onDialogResult.
					dialog.show(childFragmentManager)
				}
			}
		}

		// Both kinds of row add a button entry, so positions stay aligned with the adapter rows. A
		// row without a button gets an empty list, and getView then attaches nothing to it.
		if (isButtonRow) {
			// ボタン追加
			buttonList.add(
				ButtonInfo(R.id.mcClearButton, listener, counter)
			)

			// Clearボタン付き項目追加
			customAdapter.add(
				ItemList(R.layout.list_maintenance_clearbutton_row, textList, list, true),
				MaintenanceCounterItemList(buttonList)
			)
		} else {
			// Clearボタン無し項目追加
			customAdapter.add(
				ItemList(R.layout.list_maintenance_row, textList, list, true),
				MaintenanceCounterItemList(buttonList)
			)
		}
	}

	/**
	 * Reads the counters from the printer at the port stored in PrinterInfo while a progress
	 * dialog is shown. On success the list is rebuilt, and on failure a Retry/Cancel dialog is
	 * shown. It is called from onCreate, the reload icon, a Retry answer and after a successful
	 * clear.
	 */
	private fun loadCounter() {
		// プリンター情報（インターフェース、ポート名）
		val printerInfo = PrinterInfo(context)
		val printSettingInfo = PrintSettingInfo(
			printerInfo.portName,
			printerInfo.subPrinterInfo,
			10000,
			context
		)

		showProgressDialog()

		manager.loadSettings(printSettingInfo, object : MaintenanceCounterManager.Listener {
			override fun onComplete() {
				// すでにフォアグランドである場合は即時実行負荷はイベント登録
				checkBackground {
					// ダイアログを閉じてから項目を追加する。
					dismissProgressDialog()
					// updateView clears the adapter first, so a repeated load replaces the rows
					// instead of appending to them.
					updateView()
				}
			}

			// On failure no rows are changed, so any list from an earlier load stays on screen.
			override fun onError() {
				// すでにフォアグランドである場合は即時実行負荷はイベント登録
				checkBackground {
					// カウンタの読み込みに失敗しました。再実行します
					dismissProgressDialog()
					val dialog = AlertDialogFragment.factory.create(
						context,
						R.string.MaintenanceCounterDialogCounterReadErrorTag
					)
					dialog.setMessage(getString(R.string.Common_CommunicateError))
					dialog.setPositiveButtonText(getString(R.string.Common_Retry))
					dialog.setNegativeButtonText(getString(R.string.Common_Cancel))
					// Not cancelable, so the dialog closes only through Retry or Cancel, both
					// handled in onDialogResult.
					dialog.setCancelable(false)
					dialog.show(childFragmentManager)
				}
			}
		})
	}

	/**
	 * Rebuilds the whole list in a fixed order of eight rows: separator, three permanent rows,
	 * separator, three user rows. Order matters because the adapter's button entries are indexed
	 * by the same positions.
	 */
	private fun updateView() {
		// アダプター をクリア
		customAdapter.clear()

		// Permanentセパレータ
		addSeparator(getString(R.string.SeparatePermanentCounterItem))

		// Permanent項目
		addItem(
			getString(R.string.MaintenanceCounterHeadEnergizingItem),
			getString(R.string.MaintenanceCounterHeadEnergizingItemUnit),
			getCounterValue(CounterType.Permanent, Counter.HeadEnergy),
			Counter.HeadEnergy,
			false
		)
		addItem(
			getString(R.string.MaintenanceCounterLFMotorTravelingItem),
			getString(R.string.MaintenanceCounterLFMotorTravelingItemUnit),
			getCounterValue(CounterType.Permanent, Counter.LFMotorTravel),
			Counter.LFMotorTravel,
			false
		)
		addItem(
			getString(R.string.MaintenanceCounterCutterDriveItem),
			getString(R.string.MaintenanceCounterCutterDriveItemUnit),
			getCounterValue(CounterType.Permanent, Counter.CutterDrive),
			Counter.CutterDrive,
			false
		)

		// Userセパレータ
		addSeparator(getString(R.string.SeparateUserCounterItem))

		// User項目
		addItem(
			getString(R.string.MaintenanceCounterHeadEnergizingItem),
			getString(R.string.MaintenanceCounterHeadEnergizingItemUnit),
			getCounterValue(CounterType.User, Counter.HeadEnergy),
			Counter.HeadEnergy,
			true
		)
		addItem(
			getString(R.string.MaintenanceCounterLFMotorTravelingItem),
			getString(R.string.MaintenanceCounterLFMotorTravelingItemUnit),
			getCounterValue(CounterType.User, Counter.LFMotorTravel),
			Counter.LFMotorTravel,
			true
		)
		addItem(
			getString(R.string.MaintenanceCounterCutterDriveItem),
			getString(R.string.MaintenanceCounterCutterDriveItemUnit),
			getCounterValue(CounterType.User, Counter.CutterDrive),
			Counter.CutterDrive,
			true
		)
	}

	/**
	 * Separator rows have no button but still add an empty button entry, which keeps
	 * mExtendedItems aligned with the rows.
	 */
	private fun addSeparator(text: String) {
		val textList = ArrayList<TextInfo>()
		textList.add(TextInfo(text, R.id.separateTextView))

		val itemList = ArrayList<ListItem>()
		val buttonList = ArrayList<ButtonInfo>()

		customAdapter.add(
			ItemList(R.layout.list_separate_row, textList, itemList, false),
			MaintenanceCounterItemList(buttonList)
		)
	}

	/** リストアダプタークラス */
	private inner class MaintenanceCounterAdapter(context: Context, items: List<ItemList>) :
		ItemListAdapter(context, items) {
		/** 項目ごとのボタン情報 */
		private val mExtendedItems: MutableList<MaintenanceCounterItemList> = ArrayList<MaintenanceCounterItemList>()

		/** リストに項目を追加 */
		override fun add(obj: ItemList) {
			// A plain add would push a row without a button entry and shift every later position
			// that getView looks up, so this override throws instead.
			throw ExtendException("add(ItemList object, MaintenanceCounterItemList object2)を呼び出すこと")
		}

		/** リストに項目を追加 */
		fun add(obj: ItemList, obj2: MaintenanceCounterItemList) {
			// The button entry and the row are always added together, so mExtendedItems[pos]
			// belongs to row pos.
			mExtendedItems.add(obj2)
			super.add(obj)
		}

		/** リストをクリア */
		override fun clear() {
			// The button entries are cleared with the rows, so a reload keeps the two lists aligned.
			mExtendedItems.clear()
			super.clear()
		}

		/** リストの指定位置に項目を追加 */
		override fun insert(obj: ItemList, location: Int) {
			// Like add, insert and remove throw, because they would move rows without moving the
			// matching button entries.
			throw ExtendException("insert(ItemList object, MaintenanceCounterItemList object2, int location)[未実装]を呼び出すこと")
		}

		/** リストから項目を削除 */
		override fun remove(obj: ItemList?) {
			throw ExtendException("remove(ItemList object, MaintenanceCounterItemList object2)を呼び出すこと")
		}

		/** リストの指定位置のビューを取得 */
		override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
			// 基底のgetView呼び出し
			val base = super.getView(pos, convertView, parent)

			// ボタンに対する処理
			for (buttonInfo in mExtendedItems[pos].buttonList) {
				// Row views can be reused, so the tag and listener are set on every getView call
				// rather than only when a view is first created.
				val button = base?.findViewById<Button>(buttonInfo.resourceID)
				// The tag carries the row's Counter to the shared click listener, which reads it
				// back into selectedCounter.
				button?.tag = buttonInfo.counter
				button?.setOnClickListener(buttonInfo.listener)
			}
			return base
		}
	}

	/** 項目ごとのボタン情報 */
	private inner class MaintenanceCounterItemList(buttonList: List<ButtonInfo>) {
		/** ボタンリスト */
		internal var buttonList: List<ButtonInfo>

		init {
			this.buttonList = buttonList
		}
	}

	/** ボタン情報用 */
	private inner class ButtonInfo(
		// ボタンリソースID
		internal val resourceID: Int,
		internal val listener: View.OnClickListener,
		internal val counter: Counter
	)

	/** フラグメント生成 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// オプションメニュー有効にする
		setHasOptionsMenu(true)

		// フラグメントインスタンス保持
		setRetainInstance(true)

		// 一覧アダプター初期化
		customAdapter = MaintenanceCounterAdapter(context, list)
		adapter = customAdapter
		listAdapter = customAdapter
		/**
		 * With the instance retained, onCreate runs only once, so a configuration change does not
		 * read the counters again. The adapter is set on the lines above, before the load, so
		 * updateView has a list to fill.
		 */
		loadCounter()
	}

	/** オプションメニュー生成 */
	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		// メニューを参照して再読み込みアイコンを表示
		for (index in 0 until menu.size()) {
			// 再読み込みアイコン表示
			val item = menu.getItem(index)
			// Only the reload icon is made visible, and other items keep their state. The loop
			// only finds items already in the menu and inflates nothing.
			if (item.itemId == R.id.reloadIcon) {
				item.isVisible = true
			}
		}
	}

	/** オプションメニューの選択 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// 再読込処理
		if (item.itemId == R.id.reloadIcon) {
			// Rereads every counter. Returning true marks the menu item as handled.
			loadCounter()
			return true
		}

		return super.onOptionsItemSelected(item)
	}

	/** ダイアログフラグメントからの結果 */
	override fun onDialogResult(dialogId: Int, intent: Intent) {
		// The positive button is detected by whether this extra is present, not by its value.
		val isPositiveClicked = intent.hasExtra("bundle_label_positive")
		when (dialogId) {
			// The clear-failure dialog shares this branch, so Retry clears the same selectedCounter
			// again.
			R.string.MaintenanceCounterDialogClearTag,
			R.string.MaintenanceCounterDialogClearFailureTag ->
			{
				if (isPositiveClicked) {
					// If no Clear button has been pressed, selectedCounter is null and nothing is
					// cleared.
					selectedCounter?.let { counter ->
						// 消去する
						microsoftLoggerWithTime("clear")

						// プリンター情報（インターフェース、ポート名）
						val printerInfo = PrinterInfo(context)
						// Built the same way as in loadCounter, from the port stored in
						// PrinterInfo.
						val printSettingInfo = PrintSettingInfo(
							printerInfo.portName,
							printerInfo.subPrinterInfo,
							10000,
							context
						)

						showProgressDialog()

						// Only the chosen counter is cleared. On success a toast is shown and
						// loadCounter rereads all counters, so the list shows the cleared value.
						manager.clearSetting(printSettingInfo, counter, object : MaintenanceCounterManager.Listener {
							override fun onComplete() {
								checkBackground {
									// 成功
									Toast.makeText(
										context,
										getString(R.string.Common_Success),
										Toast.LENGTH_LONG
									).show()

									// カウンタ値更新
									loadCounter()
								}
							}

							override fun onError() {
								checkBackground {
									// カウンタの消去に失敗しました。再実行しますか？
									dismissProgressDialog()
									val dialog = AlertDialogFragment.factory.create(
										context,
										R.string.MaintenanceCounterDialogClearFailureTag
									)
									dialog.setMessage(getString(R.string.Common_CommunicateError))
									dialog.setPositiveButtonText(getString(R.string.Common_Retry))
									dialog.setNegativeButtonText(getString(R.string.Common_Cancel))
									dialog.setCancelable(false)
									dialog.show(childFragmentManager)
								}
							}
						})
					}
				}
			}
			// Retry reads the counters again. Cancel sends the PrinterCommunicateError broadcast
			// and leaves the list as it was.
			R.string.MaintenanceCounterDialogCounterReadErrorTag -> {
				if (isPositiveClicked) {
					// 再実行する
					loadCounter()
				} else {
					// 中止する
					sendBroadcast("PrinterCommunicateError")
				}
			}
		}
	}
}
