/*
 * Shows an EPUB's table of contents in a list and returns the chosen entry to the calling
 * activity. onCreate opens a ContentReader from the file path and hex-encoded bytes in the intent,
 * hands it to EpubDatas, loads the book and its navigation, and feeds arrNavi to TocAdapter.
 * Tapping a title sends that entry's src and title back as the result and closes the screen, and
 * onDestroy closes the reader.
 */
package jp.drasavia.plus.ui.detail.layout.storenovel

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.folioreader.Config
import com.folioreader.util.AppUtil
import java.io.File
import java.util.ArrayList
import jp.drasavia.epub.EpubDatas
import jp.drasavia.plus.R
import jp.drasavia.plus.ui.common.base.BaseActivity
import jp.drasavia.plus.ui.detail.layout.epub.ByteUtil
import jp.drasavia.ui.common.IOnItemClickListener
import jp.drasavia.utils.DebugUtil
import jp.mediado.mdbooks.io.ContentReader
import jp.mediado.mdbooks.io.ContentReaderFactory

class StoreDetailTocActivity : BaseActivity() {

    /**
     * AppUtil 에 저장된 설정값
     */
    private lateinit var mConfig: Config

    var reader: ContentReader? = null

    private val epubDatas = EpubDatas()

    private val tocAdapater = TocAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE) // 스크린 캡처 방지.
        setContentView(R.layout.activity_store_detail_noc)

        overridePendingTransition(R.anim.slide_up_info, R.anim.no_change)

        mConfig = AppUtil.getSavedConfig(this)

        val path = intent.extras.get("f_path") as String?
        val desc = intent.extras.get("f_desc") as String?
        val byteDesc = ByteUtil.hexToByteArray(desc)

        reader = ContentReaderFactory.createReader(File(path), byteDesc)
        // A failed open is only logged; the loading below still runs with that reader.
        if (reader?.open() == false) {
            DebugUtil.v("reader", "Failed Epub Reader Open")
        }
        // The reader must be set before loadEpub, and loadNav must run before arrNavi is read for
        // the adapter.
        epubDatas.reader = reader
        epubDatas.loadEpub()
        epubDatas.loadNav()

        // The adapter holds this same list rather than a copy, so adapter positions index arrNavi
        // directly.
        tocAdapater.setData(epubDatas.arrNavi)

        val act_store_detail_noc_recycler = findViewById<RecyclerView>(R.id.act_store_detail_noc_recycler)
        act_store_detail_noc_recycler.setHasFixedSize(true)
        act_store_detail_noc_recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        act_store_detail_noc_recycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        act_store_detail_noc_recycler.adapter = tocAdapater

        tocAdapater.setOnItemClickListener(object : IOnItemClickListener {
            override fun onItemClick(parent: RecyclerView.Adapter<*>, view: View, position: Int, viewType: Int) {
                setPageFromActivityResult(position)
                finish()
            }

        })
        findViewById<View>(R.id.act_store_detail_noc_close).setOnClickListener { finish() }
    }

    /**
     * 선택한 목차의 위치와 제목을 결과로 돌려주고 종료한다.
     */
    fun setPageFromActivityResult(page: Int) {
        val intent = Intent()
        // page is the tapped adapter position. The extra named selected_chapter_position carries
        // the entry's src, not a number.
        intent.putExtra("selected_chapter_position", epubDatas.arrNavi[page].src)
        intent.putExtra("book_title", epubDatas.arrNavi[page].title)
        intent.putExtra("type", "chapter_selected")

        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun finish() {
        super.finish()

        // Runs after super.finish so the slide-down exit animation replaces the default
        // transition, for the close button and item taps alike.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down_info)
    }

    override fun onDestroy() {
        // Releases the reader opened in onCreate, so the field no longer points to a closed
        // reader.
        reader?.close()
        reader = null
        super.onDestroy()
    }

    // --------------------------------------
    // TOC Class
    private class TocAdapter : RecyclerView.Adapter<TocViewHolder>() {
        private var onItemClickListener: IOnItemClickListener? = null

        var tocList: ArrayList<EpubDatas.Navi> = arrayListOf()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.toc_item, parent, false)
            return TocViewHolder(view)
        }

        fun setOnItemClickListener(listener: IOnItemClickListener?) {
            onItemClickListener = listener
        }

        /**
         * A null list clears the current one; otherwise the given list is kept by reference.
         */
        fun setData(tocList: ArrayList<EpubDatas.Navi>?) {
            if (tocList == null) {
                this.tocList.clear()
            } else {
                this.tocList = tocList
            }
        }

        override fun getItemCount(): Int {
            return tocList.size
        }

        override fun onBindViewHolder(holder: TocViewHolder, position: Int) {
            holder.bind(tocList[position])

            // Only the title view is clickable. The lambda captures position at bind time and
            // reports view type 1.
            holder.tvTitle?.setOnClickListener {
                onItemClickListener?.onItemClick(this, holder.tvTitle, position, 1)
            }
        }
    }


    /**
     * itemView must be non-null; bind with a null item leaves the title text untouched.
     */
    private class TocViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        val tvTitle: TextView? = itemView?.findViewById(R.id.toc_item_tv_title)

        fun bind(item: EpubDatas.Navi?) {
            if (item != null) {
                tvTitle?.text = item.title
            }
        }
    }
}
