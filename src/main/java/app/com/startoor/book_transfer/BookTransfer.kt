package app.com.startoor.book_transfer

import android.location.Location
import app.com.startoor.common.DrawerActivity

class BookTransfer : DrawerActivity() {
    var driverLocation = Location("")
}
