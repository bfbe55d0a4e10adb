-- AlteVo sample script (stand-in data for tests)
AlteVo = AlteVo or {}
AlteVo.version = 1
function AlteVo.hello()
    return "xin chao"
end
