/*
 * Shows one card image full screen until the close button is tapped. onCreate sets the layout and
 * hooks the close click, then reads the launching intent. A template-list launch shows a
 * template's front or back drawable. An editing launch decodes a saved image file. A missing or
 * unknown IsFrom extra leaves the preview empty.
 */
package business.visiting.card.maker.activities

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import business.visiting.card.maker.R
import business.visiting.card.maker.common.CommonUtilities
import java.io.File
import java.io.FileInputStream

class PreviewActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initViews()
        loadDataFromIntent()
    }
    private fun initViews() {
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivClose -> finish()
        }
    }

    private fun loadDataFromIntent() {
        val intent = intent ?: return
        if (!intent.hasExtra("IsFrom"))
            return

        val isFrom = intent.getStringExtra("IsFrom")
        if (isFrom == "IsFromTemplateList") {
            // ItemPos defaults to 0 and IsFrontCard to true, so a template launch without them
            // shows the front of the template at position 0.
            val itemPos = intent.getIntExtra("ItemPos", 0)
            val templateImagesForItemPos = CommonUtilities.getTemplateImagesFromItemPos(this, itemPos)

            val isFrontCard = intent.getBooleanExtra("IsFrontCard", true)

            if (isFrontCard) {
                findViewById<AppCompatImageView>(R.id.ivPreview).setImageDrawable(templateImagesForItemPos.frontImage)
            } else {
                findViewById<AppCompatImageView>(R.id.ivPreview).setImageDrawable(templateImagesForItemPos.backImage)
            }
        } else if (isFrom == "IsFromEditing") {
            // CardPreviewPath names an image file that is decoded fully into a bitmap before it is
            // shown.
            val mCardPreviewPath = intent.getStringExtra("CardPreviewPath")
            val fileInputStream = FileInputStream(File(mCardPreviewPath))
            val mBitmap = BitmapFactory.decodeStream(fileInputStream)
            fileInputStream.close()
            findViewById<AppCompatImageView>(R.id.ivPreview).setImageBitmap(mBitmap)
        }
    }
}
