package app.com.startoor.book_transfer

import app.com.startoor.common.DrawerActivity

class DriverList : DrawerActivity()
