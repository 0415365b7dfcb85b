// Stand-in for the view accessors that Kotlin Android Extensions would generate for
// activity_registered; that compiler plugin cannot run under Maven.
package kotlinx.android.synthetic.main.activity_registered

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.nortania.calander.R

/**
 * Each property here calls findViewById on every read; the accessors Kotlin Android Extensions
 * generates cache each view per activity instead.
 */
val Activity.ivRegisteredBack: ImageView get() = findViewById(R.id.ivRegisteredBack)
val Activity.tvPAgreement: TextView get() = findViewById(R.id.tvPAgreement)
val Activity.tvServiceAgreement: TextView get() = findViewById(R.id.tvServiceAgreement)
val Activity.tvRegisteredYZM: TextView get() = findViewById(R.id.tvRegisteredYZM)
val Activity.tvRgistered: TextView get() = findViewById(R.id.tvRgistered)
val Activity.etRegisteredPhone: EditText get() = findViewById(R.id.etRegisteredPhone)
val Activity.etRegisteredYZM: EditText get() = findViewById(R.id.etRegisteredYZM)
val Activity.etRegisteredPW: EditText get() = findViewById(R.id.etRegisteredPW)
val Activity.etRegisteredRealName: EditText get() = findViewById(R.id.etRegisteredRealName)
val Activity.etRegisteredIDCardCode: EditText get() = findViewById(R.id.etRegisteredIDCardCode)
val Activity.etRegisteredYQCode: EditText get() = findViewById(R.id.etRegisteredYQCode)
