package app.com.startoor.cruise

import app.com.startoor.common.DrawerActivity

class IternityActivity : DrawerActivity()
