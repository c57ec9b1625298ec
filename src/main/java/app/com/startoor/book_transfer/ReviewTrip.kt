package app.com.startoor.book_transfer

import app.com.startoor.common.DrawerActivity

class ReviewTrip : DrawerActivity()
